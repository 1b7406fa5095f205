/*
 * Runs one installation unit as an external process during install and turns its result into
 * V_EXIT_CODE. When V_OS_NAME is "WIN" the unit file is started directly with -l and -f arguments,
 * and the les and lesdb products also get a LAX_VM argument pointing to java.exe under JAVA_HOME;
 * on any other value it is run through /bin/sh -c. The unit's output and error streams go to the
 * installer's own, and the call blocks until the unit exits. Failures map to codes logged through
 * ErrorHandler, with a separate set of codes for some product values.
 */
package com.g1.util;

import com.g1.install.util.G1_ErrorCodes;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.IOException;
import java.lang.ProcessBuilder.Redirect;

/**
 * Executes an IU on Windows or UNIX
 * 
 *
 */
public class ExecLeslieAction extends CustomCodeAction implements
		G1_ErrorCodes {

	/**
	 * Set at the start of install and returned as the install status message, so it is null until
	 * install has run.
	 */
	String iuProdString;

	public void install(final InstallerProxy ip) throws InstallException {

		// "$/$" gives the platform file separator used for every path joined below.
		final String SEPARATOR = ip.substitute("$/$");
		iuProdString = ip.substitute("$V_IU_PROD_S$");
		final String sIUFilename = ip.substitute("$V_IU_FILENAME$");
		final String sOS = ip.substitute("$V_OS_NAME$");
		final String sLocale = ip.substitute("$INSTALLER_LOCALE$");
		System.out.println("the locale here in " + iuProdString + " is "
				+ sLocale);
		try {
			Process p = null;

			// compareTo == 0 is an exact, case-sensitive match, so any value other than "WIN",
			// even "win", takes the Unix branch.
			if (sOS.compareTo("WIN") == 0) {
				if (iuProdString.compareTo("les") == 0
						|| iuProdString.compareTo("lesdb") == 0) {

					// LES installers are started with an explicit Java VM
					final String java_home = ip.substitute("$JAVA_HOME$");
					// With separator \, source C:\src, file les.exe, JAVA_HOME C:\jre, locale en
					// and temp C:\t the arguments are C:\src\les.exe, LAX_VM, C:\jre\bin\java.exe,
					// -l, en, -f, C:\t\iu.properties.
					final String[] aExecString = { ip.substitute("$UI_SOURCE_PATH_1$")
							+ SEPARATOR
							+ sIUFilename,
							"LAX_VM",
							java_home
							+ SEPARATOR
							+ "bin"
							+ SEPARATOR
							+ "java.exe",
							"-l",
							sLocale,
							"-f",
							ip.substitute("$V_IU_TMP$")
							+ SEPARATOR
							+ "iu.properties" };

					p = new ProcessBuilder(aExecString).redirectOutput(Redirect.INHERIT).redirectError(Redirect.INHERIT).start();
				} else {

					final String[] aExecString = { ip.substitute("$UI_SOURCE_PATH_1$")
							+ SEPARATOR
							+ sIUFilename,
							"-l",
							sLocale,
							"-f",
							ip.substitute("$V_IU_TMP$")
							+ SEPARATOR
							+ "iu.properties" };
					p = new ProcessBuilder(aExecString).redirectOutput(Redirect.INHERIT).redirectError(Redirect.INHERIT).start();
				}

			} else {

				// Execute IU on Unix
				final String sCmd = "sh \"" + ip.substitute("$UI_SOURCE_PATH_1$")
						+ SEPARATOR + sIUFilename + "\" -l \"" + sLocale
						+ "\" -f \"" + ip.substitute("$V_IU_TMP$") + SEPARATOR
						+ "iu.properties\"";
				final String[] aExecuteString = { "/bin/sh", "-c", sCmd };

				System.out
						.println("ExecLeslieAction ==============================");
				System.out.println("ExecLeslieAction: Command  : " + sCmd);
				p = new ProcessBuilder(aExecuteString).redirectOutput(Redirect.INHERIT).redirectError(Redirect.INHERIT).start();
			}
			p.waitFor();

			// V_EXIT_CODE first gets the raw exit value, and the failure branch below overwrites
			// it.
			final String exitCode = new Integer(p.exitValue()).toString();
			ip.setVariable("V_EXIT_CODE", exitCode.trim());

			if (p.exitValue() > 0) {
				// For a positive exit, les, lesdb, idx, rnt and trn map to 4017 and every other
				// product to 4007; zero or negative exits keep the raw value.
				if (iuProdString.compareTo("les") != 0
						&& iuProdString.compareTo("lesdb") != 0
						&& iuProdString.compareTo("idx") != 0
						&& iuProdString.compareTo("rnt") != 0
						&& iuProdString.compareTo("trn") != 0) {
					ip.setVariable("V_EXIT_CODE", "4007");
					ErrorHandler.logError(ip, 4007,
							"ExecLeslieAction", sIUFilename);
				} else {
					ip.setVariable("V_EXIT_CODE", "4017");
					ErrorHandler.logError(ip, 4017,
							"ExecLeslieAction", sIUFilename);
				}
			} else {
				ip.setVariable("V_EXIT_CODE", exitCode.trim());
			}

			return;

		} catch (final SecurityException e) {
			// Each handler stores the exception message in V_STD_ERR; only "les" gets the 401x
			// code, while lesdb and all other products get 400x.
			ip.setVariable("V_STD_ERR", e.getMessage());
			if (iuProdString.compareTo("les") == 0) {
				ip.setVariable("V_EXIT_CODE", "4011");
				ErrorHandler.logError(ip, 4011,
						"ExecLeslieAction", sIUFilename);
			} else {
				ip.setVariable("V_EXIT_CODE", "4001");
				ErrorHandler.logError(ip, 4001,
						"ExecLeslieAction", sIUFilename);
			}
			return;

		} catch (final IOException e) {
			// An IOException from start() gives 4012 for les and 4002 otherwise.
			ip.setVariable("V_STD_ERR", e.getMessage());
			if (iuProdString.compareTo("les") == 0) {
				ip.setVariable("V_EXIT_CODE", "4012");
				ErrorHandler.logError(ip, 4012,
						"ExecLeslieAction", sIUFilename);
			} else {
				ip.setVariable("V_EXIT_CODE", "4002");
				ErrorHandler.logError(ip, 4002,
						"ExecLeslieAction", sIUFilename);
			}
			return;

		} catch (final Exception e) {
			// Any other exception, including InterruptedException from waitFor, gives 4013 for les
			// and 4003 otherwise.
			ip.setVariable("V_STD_ERR", e.getMessage());
			if (iuProdString.compareTo("les") == 0) {
				ip.setVariable("V_EXIT_CODE", "4013");
				ErrorHandler.logError(ip, 4013,
						"ExecLeslieAction", sIUFilename);
			} else {
				ip.setVariable("V_EXIT_CODE", "4003");
				ErrorHandler.logError(ip, 4003,
						"ExecLeslieAction", sIUFilename);
			}
			return;

		}

	}

	public void uninstall(final UninstallerProxy uninstallerProxy)
			throws InstallException {
		// Nothing on uninstall
	}

	/**
	 * Returns the product code read by the last install call.
	 */
	public String getInstallStatusMessage() {
		return this.iuProdString;
	}

	public String getUninstallStatusMessage() {
		return "My Action";
	}

}
