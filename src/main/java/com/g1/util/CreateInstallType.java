/*
 * Sets V_INSTALL_CONFIG_TYPE from two flag variables, defaulting to "Standard". The second flag is
 * tested last, so when both flags are "1" the result is "ServerOnly"; any flag value other than
 * "1" leaves the earlier setting in place.
 */
package com.g1.util;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class CreateInstallType extends CustomCodeAction {

    public void install( InstallerProxy ip ) throws InstallException
    {
	    ip.setVariable("V_INSTALL_CONFIG_TYPE","Standard");
	    if( ip.substitute("$V_INSTALL_CONFIG_TYPE_BOOLEAN_1$").equals("1")) {
	    	ip.setVariable("V_INSTALL_CONFIG_TYPE","Standard");
	    }
	    if( ip.substitute("$V_INSTALL_CONFIG_TYPE_BOOLEAN_2$").equals("1")) {
	    	ip.setVariable("V_INSTALL_CONFIG_TYPE","ServerOnly");
	    }	
    }
	

    public void uninstall( UninstallerProxy up ) throws InstallException
    {  
    }

    
    public String getInstallStatusMessage()
	{
        return "Execute Command";
	}
    

	public String getUninstallStatusMessage()
	{
        return "Execute Command";
	}
}
