/*
 * Removes leftovers of an earlier product installation. It deletes two install logs and four
 * Start-menu shortcuts, then prunes the shortcut folders once they are empty, and on Windows
 * deletes two registry keys. Each file step has its own try with an empty catch, so one failure
 * never stops the rest. A registry failure is recorded in an error variable and reported at the
 * end as a NonfatalInstallException.
 */
package com.g1.util;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.NonfatalInstallException;
import com.zerog.ia.api.pub.SimpleRegistryManager;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

public class RemoveCDQPRemnants extends CustomCodeAction {

	public void install(InstallerProxy ip) throws InstallException {
		
		final String SEPARATOR = ip.substitute("$/$");
		String sOS = ip.substitute("$V_OS_NAME$");
		String sPath = ip.substitute("$WIN_COMMON_PROGRAMS_MENU$");
		String sUserPath = ip.substitute("$USER_INSTALL_DIR$");
		String sShortCutFolder = sPath + SEPARATOR + "Group 1 Software" + SEPARATOR + "CDQ Platform";
		int iExitCode = 0;

		try {
			File oUninstallFile = new File(sUserPath + SEPARATOR + "Customer_Data_Quality_(CDQ)_Platform_Installer_InstallLog.log");
			if (oUninstallFile.exists()) oUninstallFile.delete();
		} catch(Exception e) {}
		
		try {
			File oUninstallFile = new File(sUserPath + SEPARATOR + "CDQ_Platform_InstallLog.log");
			if (oUninstallFile.exists()) oUninstallFile.delete();
		} catch(Exception e) {}
		
		try {
			// Every shortcut in "Server" must be deleted first, because File.delete removes a
			// directory only when it is empty.
			File oUninstallFile = new File(sShortCutFolder + SEPARATOR + "Server" + SEPARATOR + "Access Key Installer.lnk");
			if (oUninstallFile.exists()) oUninstallFile.delete();
		} catch(Exception e) {}
		
		try {
			File oUninstallFile = new File(sShortCutFolder + SEPARATOR + "Server" + SEPARATOR + "Welcome Page.lnk");
			if (oUninstallFile.exists()) oUninstallFile.delete();
		} catch(Exception e) {}

		try {
			File oUninstallFile = new File(sShortCutFolder + SEPARATOR + "Server" + SEPARATOR + "Server Readme.lnk");
			if (oUninstallFile.exists()) oUninstallFile.delete();
		} catch(Exception e) {}

		try {
			File oUninstallFile = new File(sShortCutFolder + SEPARATOR + "Server" + SEPARATOR + "Uninstall Group 1 CDQ Platform.lnk");
			if (oUninstallFile.exists()) oUninstallFile.delete();
		} catch(Exception e) {}
		
		try {
			File oUninstallFile = new File(sShortCutFolder + SEPARATOR + "Server");
			if (oUninstallFile.exists()) oUninstallFile.delete();
		} catch(Exception e) {}
		
		// list() returns null when the folder is missing or not a directory. The resulting
		// NullPointerException is swallowed by the empty catch.
		try {
			File oUninstallFile = new File(sShortCutFolder);
			if (oUninstallFile.list().length == 0) oUninstallFile.delete();
		} catch(Exception e) {}

		// The vendor folder is pruned last, after its product subfolder had the chance to be
		// removed and leave it empty.
		try {
			File oUninstallFile = new File(sPath + SEPARATOR + "Group 1 Software");
			if (oUninstallFile.list().length == 0) oUninstallFile.delete();
		} catch(Exception e) {}
		
		// This is an exact, case-sensitive match, so only a value of "WIN" reaches the registry
		// step.
		if (sOS.compareTo("WIN") == 0) { 
			try {
				SimpleRegistryManager srm = (SimpleRegistryManager) ip.getService(com.zerog.ia.api.pub.SimpleRegistryManager.class);
				srm.deleteRegistryKey("HKEY_LOCAL_MACHINE\\Software\\Group 1 Software\\CDQ Platform");
				// Both deletions share one try, so if the first fails the second is skipped.
				srm.deleteRegistryKey("HKEY_LOCAL_MACHINE\\Software\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\CDQ Platform");
		
			} catch(Exception e) {
				iExitCode = 1;
				//Set error message variable
				ip.setVariable("V_UNINSTALL_ERROR", "Uninstall error while deleting registry key");
			}
		
			//Set message variable for status screen
			ip.setVariable("V_UNINSTALL_STEP", "After registry delete");

		}

		// Thrown only after every cleanup step has run, so a registry error does not cut the file
		// cleanup short.
		if (iExitCode == 1) throw new NonfatalInstallException("RemoveCDQPRemnants error.");

	}

	public void uninstall(UninstallerProxy up) throws InstallException {
	}
	
	public String getInstallStatusMessage() { return "Execute Command"; }

	public String getUninstallStatusMessage() { return "Execute Command"; }

}
