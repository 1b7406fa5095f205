package com.g1.util;

import com.g1.install.util.ProdRepo;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.NonfatalInstallException;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.util.HashSet;
import java.util.StringTokenizer;

/**
 * Action run at install time that removes $V_IU_PROD$ from the repository and releases its use of
 * IGEO_COMMON at version $V_VERSION$.
 */
public class UpgradeIGEO extends CustomCodeAction {
	/**
	 * Uninstall does nothing for this action.
	 */
	public void uninstall(UninstallerProxy up) throws InstallException {
	}

	public void install(InstallerProxy ip) throws InstallException {
		String SEPARATOR = ip.substitute("$/$");
		String sPath;
		String sDeployPath;
		String sProdCode;
		String sProdVersion;

		String sCompFileNameList;
		StringTokenizer stList;
		String sCompFileName;

		sPath = ip.substitute("$USER_INSTALL_DIR$") + SEPARATOR;
		sDeployPath = sPath + "server" + SEPARATOR + "app" + SEPARATOR + "deploy";
		sProdCode = ip.substitute("$V_IU_PROD$");
		sProdVersion = ip.substitute("$V_VERSION$");

		System.out.println("sPath: " + sPath);
		System.out.println("sDeployPath: " + sDeployPath);

		// Read Product Repository
		ProdRepo oPR = new ProdRepo(sPath);

		HashSet oUseBy;
		File oUninstallFile;

		// A read failure ends the action before anything is changed.
		try {
			oPR.readProductRepository();
		} catch (Exception e) {
			ip.setVariable("V_UNINSTALL_ERROR", "Uninstall error while reading the product repository");
			throw new NonfatalInstallException("Uninstall error while reading the product repository");
		}

		System.out.println("Uninstalling Product: " + sProdCode);

		// The component version looked up is the product's own $V_VERSION$.
		oUseBy = oPR.getComponentInuseBy("IGEO_COMMON", sProdVersion);

		// In Use By 2 or more Products?
		if (oUseBy.size() > 1) {
			// Unset the IGEO_COMMON component in use by product
			oPR.unsetComponentInuseBy("IGEO_COMMON", sProdVersion, sProdCode, sProdVersion);
			System.out.println("Unset Component In Use By: IGEO_COMMON " + sProdVersion + " " + sProdCode);
		}
		// In Use By 1 Product
		else if (oUseBy.size() == 1) {

			// Only when this product is the sole user are the component's files removed from
			// server/app/deploy and its version dropped.
			sCompFileNameList = oPR.getCompFileNames("IGEO_COMMON", sProdVersion);

			if (sCompFileNameList != null) {

				// Separate IGEO_COMMON file name delimited by ","
				stList = new StringTokenizer(sCompFileNameList, ",");

				if (stList.countTokens() > 0) {
					while (stList.hasMoreTokens()) {
						sCompFileName = stList.nextToken();
						oUninstallFile = new File(sDeployPath + SEPARATOR + sCompFileName);

						System.out.println("Component File Name " + sCompFileName);

						// File names listed but already absent are skipped.
						if (oUninstallFile.exists()) {
							oUninstallFile.delete();
						}
					}
				}
			}

			// Delete the IGEO_COMMON component from product repository
			oPR.deleteComponentVersion("IGEO_COMMON", sProdVersion);
		}

		// Delete the product from repository
		oPR.deleteProduct(sProdCode);

		// Product and component changes reach disk only through this write.
		try {
			oPR.writeProductRepository();
		} catch (Exception e) {
			ip.setVariable("V_UNINSTALL_ERROR", "Uninstall error while updating the product repository");
			System.out.println("Uninstall error while updating the product repository");
			throw new NonfatalInstallException("Uninstall error while updating the product repository");
		}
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
