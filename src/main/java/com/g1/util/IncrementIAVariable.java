package com.g1.util;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

/**
 * A <code>CustomCodeAction</code> that increments a counter variable
 * and stores it in <code>$V_DATA_INSTALL_CNT$</code>. When the counter
 * exceeds the compare value, <code>$STOP_LOOP$</code> is set to "true".
 * 
 * @see com.zerog.ia.api.pub.CustomCodeAction
 */
public class IncrementIAVariable extends CustomCodeAction
{
  /**
   * Over-ridden from <code>CustomCodeAction</code>. Called during the install
   * process.
   * @param ip an <code>InstallerProxy</code> object.
   */
  public void install (InstallerProxy ip) throws InstallException
  {    
    // Reads the counter from $INCREMENT_VARIABLE_NAME$ and the limit from $COMPARE_VARIABLE_NAME$,
    // then stores counter + 1 in V_DATA_INSTALL_CNT. Any non-numeric value ends the action
    // silently.
    int iDataNum = 0;
    try {  
    	iDataNum = (new Integer (ip.substitute ("$INCREMENT_VARIABLE_NAME$"))).intValue ();
    	iDataNum++;
    	// The limit is parsed before the store, so a non-numeric limit leaves V_DATA_INSTALL_CNT
    	// unchanged.
    	int compare = (new Integer (ip.substitute ("$COMPARE_VARIABLE_NAME$"))).intValue ();
    	ip.setVariable (("$V_DATA_INSTALL_CNT$"), Integer.toString (iDataNum));
    	// Stops only once the new count exceeds the limit. With counter 3 and limit 3, the count
    	// becomes 4 and STOP_LOOP is set.
    	if (iDataNum > compare) ip.setVariable (("$STOP_LOOP$"), "true");
    	} catch (Exception e) {}
  }
  
  /**
   * Over-ridden from <code>CustomCodeAction</code>.  Called during the
   * uninstall process.
   * @param up an <code>UninstallerProxy</code> object.
   */
  public void uninstall (UninstallerProxy up) throws InstallException {}
  
  /**
   * Over-ridden from <code>CustomCodeAction</code>.  Use the return
   * <code>String</code> to give a helpful description
   * to the user concerning the custom code that is to execute during
   * installation. 
   * @return a custom <code>String</code> object.
   *
   */
  public String getInstallStatusMessage ()
  {
    return "Execute Command";
  }
  
  /**
   * Over-ridden from <code>CustomCodeAction</code>.  Use the return
   * <code>String</code> to give a helpful description
   * to the user concerning the custom code that is to execute during
   * uninstallation. 
   * @return a custom <code>String</code> object.
   */ 
  public String getUninstallStatusMessage ()
  {
    return "Execute Command";
  }
}
