/*
 * Records the local machine's host name and IP address into the installer variables LOCAL_HOST and
 * IP when the install action runs, and logs error 5001 through ErrorHandler if either lookup
 * throws; uninstall does nothing.
 */
package com.g1.util;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.NonfatalInstallException;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.net.InetAddress;

/**
 * Class used to save the hostname and ip address
 *
 */
public class HostInfo extends CustomCodeAction {
	private static CustomError error;

	
	public void install(InstallerProxy ip) throws InstallException {
		// Kept in a static field so that logError can use this service, which means logError only
		// works after install has run at least once.
		error = (CustomError) ip.getService(CustomError.class);

		try {
			// Each variable calls getLocalHost separately, so a failure in the second lookup
			// leaves LOCAL_HOST set and IP unset.
			ip.setVariable("LOCAL_HOST", InetAddress.getLocalHost()
					.getHostName());
			ip.setVariable("IP", InetAddress.getLocalHost().getHostAddress());
		} catch (Exception exp) {
			ErrorHandler.logError(ip, 5001, "HostInfo");
		}
	}
	
	public void uninstall(UninstallerProxy up) throws InstallException
	{
		
	}


	public String getUninstallStatusMessage() {
		return ("");
	}

	public String getInstallStatusMessage() {

		return ("HostInfo");
	}

	public void logError(String hi_error, String stack)
			throws NonfatalInstallException {

		error.appendError(stack, 97);
		error.setLogDescription(hi_error);
		error.setRemedialText("An error has occured within the HostInfo code."
				+ "  Check debug output.");
		error.log();
	}

	

}
