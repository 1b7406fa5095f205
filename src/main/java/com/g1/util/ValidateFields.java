package com.g1.util;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class ValidateFields extends CustomCodeAction {

	public void install(InstallerProxy ip) throws InstallException {
		boolean isValidData = true;
		boolean isValidCombination = true;
		// Cleared first, so a failed validation never leaves an earlier connection string in
		// place.
		ip.setVariable("V_CONNECTION_STRING_SPECTRUM", "");
		ip.setVariable("V_CONNECTION_STRING_AUDIT", "");
		String osName = new String(ip.substitute("$V_OS_NAME$"));

		// Double quotes are stripped before splitting on commas.
		String connectionString = new String(ip.substitute("$USER_INPUT_PORTS_HOSTS$").replace("\"", ""));		

		// String.split drops trailing empty strings, so "a,b," passes validateFormat while "a,,b"
		// does not.
		String[] valuePairs = connectionString.split(",");
		isValidCombination = validateFormat(valuePairs);
		if (isValidCombination) {
			isValidData = validateAllPairs(valuePairs);

		}

		// Both flags are stored as booleans.
		ip.setVariable("V_VALID_CONFIG_INPUT", isValidData);
		ip.setVariable("V_VALID_COMBINATION", isValidCombination);

		if (isValidData && isValidCombination) {
			ip.setVariable("V_CONNECTION_STRING_SPECTRUM", connectionString);
		}

	}

	/**
	 * Validates that no entry in the input entered by the user is empty.
	 * @param pairs
	 *            - host:port combinations entered by the user
	 * @return boolean - valid or not valid
	 */
	private static boolean validateFormat(String[] pairs) {
		boolean isValid = true;

		for (int i = 0; i < pairs.length; i++) {
			if (pairs[i].isEmpty()) {
				isValid = false;
			}
		}
		return isValid;
	}

	/**
	 * Entries without ":" are accepted as they are. With one, host and port must be non-empty and
	 * the port all digits. For example, "db:7687" passes, while "db:" and "db:76a" fail.
	 */
	private static boolean validateAllPairs(String[] pairs) {
		boolean isValid = true;
		for (int i = 0; i < pairs.length; i++) {
			int idx = pairs[i].indexOf(":");

			// host and port must both be present around the ":"
			if (idx != -1) {
				if (pairs[i].substring(0, idx).isEmpty() || pairs[i].substring(idx + 1).isEmpty()) {
					isValid = false;
				}
			}

			if (idx != -1) {
				String[] values = pairs[i].split(":");
				if (values.length > 1) {
					for (char c : values[1].toCharArray()) { // For every character in the string
						if (!Character.isDigit(c)) { // If the character is not a digit
							isValid = false;
						}
					}
				}

			}
		}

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
