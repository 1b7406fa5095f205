/*
 * Rewrites the two JDK path variables with every backslash doubled, but only for paths that name
 * an existing directory.
 */
package com.g1.util;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

public class ModifyJavaPath extends CustomCodeAction {
	
	public void install(InstallerProxy ip) throws InstallException {
		
		File java32Path = new File(ip.substitute("$V_JDK32_PATH$"));
		File java64Path = new File(ip.substitute("$V_JDK_PATH$"));
		if (java32Path.isDirectory()) {
			// "C:\jdk" becomes "C:\\jdk". A path that is not a directory leaves its variable
			// untouched.
			ip.setVariable("$V_JDK32_PATH$", java32Path.toString().replace("\\", "\\\\"));
		}
		if (java64Path.isDirectory()) {
			ip.setVariable("$V_JDK_PATH$", java64Path.toString().replace("\\", "\\\\"));
		}
	}
	
	@Override
	public void uninstall(UninstallerProxy up) throws InstallException {
		
	}
	
	@Override
	public String getInstallStatusMessage() {
		return "";
	}

	@Override
	public String getUninstallStatusMessage() {
		return "";
	}
}
