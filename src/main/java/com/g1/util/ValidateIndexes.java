package com.g1.util;

import com.g1.install.util.G1_ErrorCodes;
import com.pb.spectrum.platform.upgrade.index.installer.util.CheckForIndexes;
import com.pb.spectrum.platform.upgrade.index.installer.util.ClearIndexData;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

/**
 * Sets V_EXISTING_INDEXES to Y when indexes are found under the install directory. Otherwise it
 * clears index data and sets N.
 */
public class ValidateIndexes extends CustomCodeAction implements G1_ErrorCodes {

	public void install(InstallerProxy ip) throws InstallException {
		String sourceDir = ip.substitute("$USER_INSTALL_DIR$");

		// Starts at 0; a failed check or a failed clear changes it to 4013.
		ip.setVariable("V_EXIT_CODE", "0");

		ip.setVariable("V_EXISTING_INDEXES", "N");
		if (verifyIndex(sourceDir, ip)) {
			ip.setVariable("V_EXISTING_INDEXES", "Y");
		}

		else {
			// If there are no existing indexes, ensure that they are cleared
			// (In case of failure when creating new indexes, etc)
			try {
				// Also runs when the check itself failed, since verifyIndex then returns false.
				clearIndex(sourceDir);
			} catch (Exception e) {
				// A clearing failure is recorded and logged but does not stop the install.
				ip.setVariable("V_EXIT_CODE", "4013");
				System.out.println("Failure while clearing indexes: " + e.getMessage());
				ErrorHandler.logError(ip, 4013, "ValidateIndexes");
			}

			ip.setVariable("V_EXISTING_INDEXES", "N");
		}

	}

	/**
	 * 
	 * @param sourceDir
	 *            - the full path to the installation directory
	 * @return - true if indexes are found
	 * @throws IllegalArgumentException
	 */
	public boolean verifyIndex(String sourceDir, InstallerProxy ip) throws IllegalArgumentException {
		// IllegalArgumentException from the checker is caught here, so this returns false rather
		// than throwing.
		boolean isExistingIndexes = false;
		CheckForIndexes checker = new CheckForIndexes();

		try {
			isExistingIndexes = checker.isExistingIndexes(sourceDir);
		} catch (IllegalArgumentException e) {
			ip.setVariable("V_EXIT_CODE", "4013");
			System.out.println("Failure while verifying indexes located at " + sourceDir + ":" + e.getMessage());
			ErrorHandler.logError(ip, 4013, "ValidateIndexes");
		}

		return isExistingIndexes;
	}

	/**
	 * Clears all indexes under the installation directory.
	 *
	 * @param sourceDir
	 *            - the full path to the installation directory
	 */
	public void clearIndex(String sourceDir) throws Exception {

		ClearIndexData clear = new ClearIndexData();
		clear.clearData(sourceDir);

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
