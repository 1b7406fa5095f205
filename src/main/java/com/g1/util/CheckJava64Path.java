/*
 * Verifies that $V_JDK_PATH$, with its double quotes stripped, is an existing directory. It sets
 * $V_JAVA64_PATH_FOUND$ to "YES" or "NO" and logs the path on "NO". Uninstall has no work.
 */
package com.g1.util;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

public class CheckJava64Path extends CustomCodeAction
{
	public void install(InstallerProxy ip)
	throws InstallException
	{
		File javaPath = new File(ip.substitute("$V_JDK_PATH$").replace("\"", ""));
		
		if (!javaPath.isDirectory()) {
		
			ip.setVariable("$V_JAVA64_PATH_FOUND$", "NO");
			System.out.println("The user provided Java path " + javaPath + " was not found");
		} else {
			ip.setVariable("$V_JAVA64_PATH_FOUND$", "YES");
		}
	}

	public void uninstall(UninstallerProxy up)
	throws InstallException
	{
	}

	public String getInstallStatusMessage()
	{
		return "";
	}

	public String getUninstallStatusMessage()
	{
		return "";
	}
}
