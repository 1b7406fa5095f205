/*
 * Removes leftovers of the install: the product repository file, the install log, the
 * runtime-system marker files under var/mfaslmf at the file-system root, the runtime system itself
 * when it lives inside this install, an empty modules directory, the readme directory and, on WIN,
 * a set of registry keys and values. Each step runs in its own try block. A failure records
 * V_UNINSTALL_ERROR and sets iExitCode, and the next step still runs. V_UNINSTALL_STEP is set
 * after every step, so its value shows the last step reached.
 */
package com.g1.util;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.SimpleRegistryManager;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.FileInputStream;

public class UninstallLES extends CustomCodeAction {
	
	public void install(InstallerProxy ip) throws InstallException {
	}
	
	public void uninstall(UninstallerProxy up) throws InstallException {
		String SEPARATOR = up.substitute("$/$");
		String sOS = up.substitute("$V_OS_NAME$");
		String sPath = up.substitute("$USER_INSTALL_DIR$");
		String sJVMPath = sPath + SEPARATOR + "java";
		// The .g1rts file is read into this buffer with a single read, so at most 1024 bytes of it
		// are used.
		byte[] abRTSPath = new byte[1024];
		int iExitCode=0;
		int iNumBytes = 0;
		
		try {
			File oUninstallFile = new File (sPath + SEPARATOR + "prodrepo.xml");
			oUninstallFile.delete();
		} catch (Exception e) {
			iExitCode = 1;
			up.setVariable("V_UNINSTALL_ERROR","Uninstall error while deleting product repository");
		}
		up.setVariable("V_UNINSTALL_STEP","After prodrepo delete");
		
		try {
			File oUninstallLogFile = new File (sPath + SEPARATOR + "Group1_Enterprise_Installer_InstallLog.log");
			oUninstallLogFile.delete();
		} catch (Exception e) {
			iExitCode = 1;
			up.setVariable("V_UNINSTALL_ERROR","Uninstall error while deleting Group1_Enterprise_Installer_InstallLog.log");
		}
		up.setVariable("V_UNINSTALL_STEP","After Install log delete");

		try {
			// The path starts with the separator, so it is rooted at the file system's root rather
			// than under the install directory.
			File oUninstallG1Path = new File (SEPARATOR + "var" + SEPARATOR + "mfaslmf" + SEPARATOR + ".g1path");
			if (oUninstallG1Path.exists()) {
				oUninstallG1Path.delete();
			}
		} catch (Exception e) {
			iExitCode = 1;
			up.setVariable("V_UNINSTALL_ERROR","Uninstall error while deleting .g1path");
		}
		up.setVariable("V_UNINSTALL_STEP","After mfaslmf .g1path delete");

		try {
			File oUninstallG1RTS = new File (SEPARATOR + "var" + SEPARATOR + "mfaslmf");
			File oG1RTSFile = new File (SEPARATOR + "var" + SEPARATOR + "mfaslmf" + SEPARATOR + ".g1rts");
			String sG1RTSLocation = new String(sPath + SEPARATOR + "server" + SEPARATOR + "modules" + SEPARATOR + "g1rts");
			
			if (oG1RTSFile.exists()) {
				try (FileInputStream oRTSInStrm = new FileInputStream(oG1RTSFile)) {
					iNumBytes = oRTSInStrm.read(abRTSPath);
				}
				// The last byte read is dropped before comparing; e.g. a file holding the path and
				// one trailing newline, read as n bytes, yields the first n-1 bytes, the path
				// alone.
				String sRTSPath = new String(abRTSPath, 0, (iNumBytes-1));
				up.setVariable("V_G1RTS_STATUS","DIFF");
				// Only when the recorded location is this install's server/modules/g1rts are the
				// whole mfaslmf directory and that g1rts directory deleted. V_G1RTS_STATUS goes
				// from DIFF to SAME to show which case was taken. Any other location is left
				// untouched.
				if (sRTSPath.compareTo(sG1RTSLocation) == 0) {
					up.setVariable("V_G1RTS_STATUS","SAME");
					deleteDirs(oUninstallG1RTS);
					oUninstallG1RTS.delete();
					File oG1RTSDir = new File(sG1RTSLocation);
					if (oG1RTSDir.exists()) {
						deleteDirs(oG1RTSDir);
						oG1RTSDir.delete();
					}
				}
				up.setVariable("V_G1RTS_LOC",sG1RTSLocation);
				up.setVariable("V_G1RTS_PATH",sRTSPath);
			}
		} catch (Exception e) {
			iExitCode = 1;
			up.setVariable("V_UNINSTALL_ERROR","Uninstall error while uninstalling the runtime system");
		}
		up.setVariable("V_UNINSTALL_STEP","After MF g1rts delete");
		
		try {
			String sModulesLocation = new String(sPath + SEPARATOR + "server" + SEPARATOR + "modules");
			File oModulesDir = new File(sModulesLocation);
			if (oModulesDir.exists()) {
				String[] aModulesList = oModulesDir.list();
				// The modules directory is removed only when empty, so anything still installed
				// there is kept.
				if (aModulesList.length == 0)
					oModulesDir.delete();
			}
		} catch (Exception e) {
			iExitCode = 1;
			up.setVariable("V_UNINSTALL_ERROR","Uninstall error while removing modules directory");
		}		
		up.setVariable("V_UNINSTALL_STEP","After modules directory delete");
		
		try {
			String sReadmeLocation = new String(sPath + SEPARATOR + "readme");
			File oReadmeDir = new File(sReadmeLocation);
			if (oReadmeDir.exists()) {
				deleteDirs(oReadmeDir);
				oReadmeDir.delete();
			}
		} catch (Exception e) {
			iExitCode = 1;
			up.setVariable("V_UNINSTALL_ERROR","Uninstall error while removing readme directory");
		}
		up.setVariable("V_UNINSTALL_STEP","After readme delete");

		if (sOS.compareTo("WIN") == 0) {
			// The deletions share one try, so a failure on one key skips the keys and values after
			// it.
			try {
				SimpleRegistryManager srm = (SimpleRegistryManager) up.getService(SimpleRegistryManager.class);
				srm.deleteRegistryKey("HKEY_LOCAL_MACHINE\\Software\\Group 1 Software\\Enterprise Server");
				srm.deleteRegistryKeyValue("HKEY_LOCAL_MACHINE\\System\\CurrentControlSet\\Control\\Session Manager\\Environment", "G1DCG");
				srm.deleteRegistryKeyValue("HKEY_LOCAL_MACHINE\\System\\CurrentControlSet\\Control\\Session Manager\\Environment", "G1DCGDB");			
				srm.deleteRegistryKey("HKEY_LOCAL_MACHINE\\Software\\Group 1 Software\\CDQ Platform");			
				srm.deleteRegistryKey("HKEY_LOCAL_MACHINE\\Software\\Pitney Bowes\\Spectrum Technology Platform");			
				srm.deleteRegistryKey("HKEY_LOCAL_MACHINE\\Software\\Precisely\\Spectrum Technology Platform");			
			} catch (Exception e)
			{
				iExitCode = 1;
				up.setVariable("V_UNINSTALL_ERROR","Uninstall error while deleting registry key");
			}
			up.setVariable("V_UNINSTALL_STEP","After registry delete");
		}
	}
	
	/**
	 * Empties a directory depth-first, leaving the directory itself for the caller to delete.
	 * listFiles returns null for a missing path, so each call here is reached only once the
	 * directory is known to exist.
	 */
	public void deleteDirs(File oDir) throws Exception {
		File[] files = oDir.listFiles();
		
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				deleteDirs(files[i]);
			}
			files[i].delete();
		}
	}
	
	public String getInstallStatusMessage() {
		return "Execute Command";
	}
	
	public String getUninstallStatusMessage() {
		return "Execute Command";
	}
}
