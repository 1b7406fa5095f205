/*
 * Adds the accesskey jar matching the installed product to the running class path. The repository
 * under USER_INSTALL_DIR is read, and the jar version is taken from SNAPSHOT_BLD or from the
 * latest LES version. From that, server/bin/accesskey-<version>.jar is built and handed to
 * ClassPathHacker if it exists. Failures are passed to ErrorHandler with a code, and nothing is
 * thrown.
 */
package com.g1.util;

import com.g1.install.util.ProdRepo;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

public class UpdateClassPathAction extends CustomCodeAction
{

	@Override
	public void install(InstallerProxy ip) throws InstallException
	{
		String sSnapshotBld = ip.substitute("$SNAPSHOT_BLD$");
		String SEPARATOR = ip.substitute("$/$");
		ProdRepo oPR;
		String sInstallDir;
		String sVersion;
		String sAKVersion;
		String sAKName;

		// The output variables are reset and the exit code starts at 0, so a run with no errors
		// reports success.
		ip.setVariable("V_STD_ERR", " ");
		ip.setVariable("V_STD_OUT", " ");
		ip.setVariable("V_EXIT_CODE", "0");
		System.out.println("SNAPSHOT_BLD env: " + sSnapshotBld);

		// get spectrum installation dir
		sInstallDir = ip.substitute("$USER_INSTALL_DIR$");

		oPR = new ProdRepo(sInstallDir);
		try
		{
			oPR.readProductRepository();

		}
		catch (Exception e)
		{
			// The repository can't be read, so install returns before any jar lookup.
			ErrorHandler.logError(ip, 1006);
			return;
		}

		/**
		 * build name of accesskey jar from the product version
		 */
		if (sSnapshotBld.compareTo("SNAPSHOT") == 0)
		{
			sAKVersion = sSnapshotBld;
		}
		else
		{
			sVersion = oPR.getProductLatestVersion("LES");
			System.out.println("Latest Spectrum Technology Platform: "
					+ sVersion);
			// The leading zeros of the first two two-digit fields are dropped. For example,
			// "07.02.00" gives "7.2". A version shorter than five characters, or one with
			// non-numeric fields, throws out of install.
			sAKVersion = Integer.toString(Integer.parseInt(sVersion.substring(
					0, 2)))
					+ "."
					+ Integer.toString(Integer.parseInt(sVersion
							.substring(3, 5)));
		}
		// A computed version of "99.99" maps to the fixed name accesskey-20.1.jar instead of
		// accesskey-99.99.jar.
		if (sAKVersion.equals("99.99"))
		{
			sAKName = sInstallDir + SEPARATOR + "server" + SEPARATOR + "bin"
					+ SEPARATOR + "accesskey-20.1.jar";
		}
		else
		{
			sAKName = sInstallDir + SEPARATOR + "server" + SEPARATOR + "bin"
					+ SEPARATOR + "accesskey-" + sAKVersion + ".jar";
		}
		System.out.println("Adding File to ClassPath: " + sAKName);
		File oLibFile = new File(sAKName);
		// check to see if file to add exists
		if (oLibFile.exists())
		{
			try
			{
				// add file to classpath
				ClassPathHacker.addFile(sAKName);
			}
			catch (Exception e)
			{
				ErrorHandler.logError(ip,
						3003,
						"UpdateClassPathAction");
			}
		}
		else
		{
			ErrorHandler.logError(ip, 3004,
					"UpdateClassPathAction", sAKName);

		}

	}

	@Override
	public void uninstall(UninstallerProxy up) throws InstallException
	{
		return;

	}

	@Override
	public String getInstallStatusMessage()
	{
		return "";
	}

	@Override
	public String getUninstallStatusMessage()
	{
		return "";
	}

}
