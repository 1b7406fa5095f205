package com.g1.util;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

/**
 * Sets V_VALID_REMOTE_CONNECTION to Y or N from ConnectionTester's result. It checks
 * $V_CONNECTION_STRING_SPECTRUM$ with $V_NEO4J_DB_DEFAULT_PORT$ as the default port.
 */
public class ValidateDBConnection extends CustomCodeAction {

	public void install(InstallerProxy ip) throws InstallException {

		String sDefaultPort = ip.substitute("$V_NEO4J_DB_DEFAULT_PORT$");
		String sConnection = ip.substitute("$V_CONNECTION_STRING_SPECTRUM$");

		if (verify(sConnection, sDefaultPort)) {
			ip.setVariable("V_VALID_REMOTE_CONNECTION", "Y");
		} else {
			ip.setVariable("V_VALID_REMOTE_CONNECTION", "N");
		}

	}

	public boolean verify(String sConnection, String sDefaultPort) {
		boolean isValid = false;

		isValid = ConnectionTester.testAddresses(sConnection, sDefaultPort);

		return isValid;

	}

	public void uninstall(UninstallerProxy up) throws InstallException {
	}

	/* The label displayed in the progress dialog when the action is installing */
	public String getInstallStatusMessage() {
		return "Execute Command";
	}

	/* The label displayed in the progress dialog when the action is uninstalling */
	public String getUninstallStatusMessage() {
		return "Execute Command";
	}

}
