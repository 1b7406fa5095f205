/*
 * During install, puts LES at the front of the chosen feature list. Uninstall does nothing.
 */
package com.g1.util;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class UpdateChosenFeatures extends CustomCodeAction {

    
    /*
     * Prepend LES to the CHOSEN_INSTALL_FEATURE_LIST
     */
	
	public void install(InstallerProxy ip)
		    throws InstallException
		    {
		              String sChosenList = null;
		              // For example, "A,B" becomes "LES,A,B". There is no duplicate check, so an
		              // existing LES entry appears twice.
		              sChosenList = new String("LES," + ip.substitute("$CHOSEN_INSTALL_FEATURE_LIST$"));
		              ip.setVariable("$CHOSEN_INSTALL_FEATURE_LIST$",sChosenList);		              
		              return;
		    }

		    public String getInstallStatusMessage()
		    {
		        return "Execute Command";
		    }


		    public String getUninstallStatusMessage()
		    {
		        return "Execute Command";
		    }
	      public void uninstall(UninstallerProxy up) throws InstallException {
	    	  return;
		    }// end uninstall
}
