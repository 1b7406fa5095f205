/*
 * Custom installer action whose install step aborts the installation with code 0; uninstall does
 * nothing and both status messages are empty.
 */
package com.g1.util;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class AbortInstallAction extends
		CustomCodeAction
{

	public void install(InstallerProxy ip)
			throws InstallException
	{
		ip.abortInstallation(0);
	}

	public void uninstall(UninstallerProxy up)
			throws InstallException
	{}

	public String getInstallStatusMessage()
	{
		return "";
	}

	public String getUninstallStatusMessage()
	{
		return "";
	}
}
