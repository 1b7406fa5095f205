/*
 * Removes leftovers of an earlier product installation. It deletes two install logs and four
 * Start-menu shortcuts, removes the shortcut folder if nothing is left in it, and on Windows
 * deletes two registry keys. File steps each swallow their own exceptions so the cleanup
 * continues. A registry failure is recorded in an error variable and raised at the end as a
 * NonfatalInstallException.
 */
package com.g1.util;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.NonfatalInstallException;
import com.zerog.ia.api.pub.SimpleRegistryManager;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

public class RemoveESRemnants extends CustomCodeAction {

	public void install(InstallerProxy ip) throws InstallException {
		
		final String SEPARATOR = ip.substitute("$/$");
		String sOS = ip.substitute("$V_OS_NAME$");
		String sPath = ip.substitute("$WIN_COMMON_PROGRAMS_MENU$");
		String sUserPath = ip.substitute("$USER_INSTALL_DIR$");
		String sShortCutFolder = sPath + SEPARATOR + "Group 1 Software" + SEPARATOR + "Enterprise Server";
		int iExitCode = 0;
		
		try {
			File oUninstallFile = new File(sUserPath + SEPARATOR + "Group_1_Enterprise_Server_Installer_InstallLog.log");
			if (oUninstallFile.exists()) oUninstallFile.delete();
		} catch(Exception e) {}
		
		try {
			File oUninstallFile = new File(sUserPath + SEPARATOR + "Group_1_Enterprise_Server_InstallLog.log");
			if (oUninstallFile.exists()) oUninstallFile.delete();
		} catch(Exception e) {}
		
		try {
			File oUninstallFile = new File(sShortCutFolder + SEPARATOR + "Access Key Installer.lnk");
			if (oUninstallFile.exists()) oUninstallFile.delete();
		} catch(Exception e) {}

		try {
			File oUninstallFile = new File(sShortCutFolder + SEPARATOR + "Downloads.lnk");
			if (oUninstallFile.exists()) oUninstallFile.delete();
		} catch(Exception e) {}

		try {
			File oUninstallFile = new File(sShortCutFolder + SEPARATOR + "Server Readme.lnk");
			if (oUninstallFile.exists()) oUninstallFile.delete();
		} catch(Exception e) {}

		try {
			File oUninstallFile = new File(sShortCutFolder + SEPARATOR + "Uninstall Group 1 Enterprise Server.lnk");
			if (oUninstallFile.exists()) oUninstallFile.delete();
		} catch(Exception e) {}

		// The folder is checked only after all its shortcuts are gone, since delete removes a
		// directory only when it is empty.
		File oShortCutDir = new File(sShortCutFolder);
		if (oShortCutDir.exists()) {
			try {
				// listFiles returns null if the path is not a directory. The resulting
				// NullPointerException is caught and printed rather than thrown.
				File files[] = oShortCutDir.listFiles();
				if (files.length ==0) oShortCutDir.delete();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		// This is an exact, case-sensitive comparison, so only "WIN" triggers the registry
		// deletions.
		if (sOS.compareTo("WIN") == 0) { 
			try {
				SimpleRegistryManager srm = (SimpleRegistryManager) ip.getService(com.zerog.ia.api.pub.SimpleRegistryManager.class);
				srm.deleteRegistryKey("HKEY_LOCAL_MACHINE\\Software\\Group 1 Software\\Enterprise Server");
				// If the first deletion throws, this one is skipped.
				srm.deleteRegistryKey("HKEY_LOCAL_MACHINE\\Software\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\Group 1 Enterprise Server");
				
			} catch(Exception e) {
				iExitCode = 1;
				//Set error message variable
				ip.setVariable("V_UNINSTALL_ERROR", "Uninstall error while deleting registry key");
			}
			
			//Set message variable for status screen
			ip.setVariable("V_UNINSTALL_STEP", "After registry delete");
		}

		// Raised last so that all file and registry cleanup has been attempted first.
		if (iExitCode == 1) throw new NonfatalInstallException("RemoveESRemnants error.");

	}

	public void uninstall(UninstallerProxy up) throws InstallException {
	}

	public String getInstallStatusMessage() { return "Execute Command"; }

	public String getUninstallStatusMessage() {	return "Execute Command"; }

}
