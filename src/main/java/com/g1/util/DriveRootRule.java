package com.g1.util;

import com.zerog.awt.ZGStandardDialog;
import com.zerog.ia.api.pub.CustomCodeRule;

import java.io.File;

/**
 * This checks to ensure that the user has not tried to install on a root of a
 * drive.
 */
public class DriveRootRule extends CustomCodeRule {
	
	/**
	 * Returns true, after showing the error dialog, only when the install path equals a filesystem
	 * root. Any exception returns false.
	 */
	public boolean evaluateRule() {
	    /*
	     * If Console is the InstallerUI reported, we'll not display a dialog.
	     */
		File f = new File(ruleProxy.substitute("$USER_INSTALL_DIR$"));
		File[] list = File.listRoots();
		for(int i = 0; i < list.length; i++) {
			try {
				// The path is uppercased before comparing, so "c:\" matches root "C:\". "C:"
				// without the separator does not match.
				if(list[i].toString().compareTo(f.getPath().toUpperCase()) == 0) {
				    // we found a match - it is a root of this drive
				    // do some error handling
				    
				    String sUIMode = ruleProxy.substitute("$INSTALLER_UI$");
                    
				    // In console mode the rule returns false and shows no dialog.
				    if (sUIMode.compareTo("CONSOLE") == 0)
                    {
                        return false;
                    }
                    ZGStandardDialog zgsDialog = new ZGStandardDialog(
                    		"Choose Install Folder",
                    		"Error!",
                    		"The installation directory may not be on the root of a drive.\n" +
                    		"Please choose a different location for installation");
                    		zgsDialog.setAlertLevel(0);
                    		zgsDialog.show();
                    		return true;
				}
        
		    }
	    catch(Exception e)
		{
	        return false;
	    }
		}
		return false;
	}
	
}
