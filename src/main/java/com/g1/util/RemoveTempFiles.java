/*
 * Deletes four named files from the installer's temporary directory during install, each only if
 * it exists, building each path from the resolved $INSTALLER_TEMP_DIR$ and $/$ values; uninstall
 * does nothing.
 */
package com.g1.util;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

public class RemoveTempFiles extends CustomCodeAction {

    public RemoveTempFiles() {
    }

    public String getInstallStatusMessage() {
        return "My Action";
    }
    
    public String getUninstallStatusMessage() {
        return "My Action";
    }

    public void install(InstallerProxy ip) throws InstallException {
    	String SEPARATOR = ip.substitute("$/$");
    	String sInstallDir = ip.substitute("$INSTALLER_TEMP_DIR$");
    	try {
    		// The result of each delete is not checked, so a file that cannot be removed stays and
    		// the next one is still tried; any exception ends the method without raising
    		// InstallException.
    		File oRemoveFile = new File(sInstallDir + SEPARATOR + "accesskey.jar");
    		if ( oRemoveFile.exists() ) oRemoveFile.delete();
    		
    		oRemoveFile = new File(sInstallDir + SEPARATOR + "bcprov-jdk14-133.jar");
    		if ( oRemoveFile.exists() ) oRemoveFile.delete();
    		
    		oRemoveFile = new File(sInstallDir + SEPARATOR + "g1lib.xml");
    		if ( oRemoveFile.exists() ) oRemoveFile.delete();
    		
    		oRemoveFile = new File(sInstallDir + SEPARATOR + "g1metadata.xml");
    		if ( oRemoveFile.exists() ) oRemoveFile.delete();

    		
    	} catch (Exception e) {
    		return;
    	}
    		
    }
    
 
    
    public void uninstall(UninstallerProxy up) throws InstallException {

    }
}
