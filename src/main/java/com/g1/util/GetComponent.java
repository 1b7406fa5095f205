/*
 * Picks the next component of a product and advances the counter that drives the pick. install
 * reads the product metadata from the extractor directory and walks its component set up to
 * position V_CURRENT_CNT + 1. It prints the install and in-use variables for that component, then
 * writes its name to V_COMP_NAME and the new position to V_CURRENT_CNT. Repeated calls step
 * through the set one component at a time.
 */
package com.g1.util;

import com.g1.install.util.G1ProductMetadata;
import com.g1.install.util.G1_Exception;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.util.HashSet;
import java.util.Iterator;

/**
 * This custom action picks the next component of the product from
 * the product metadata, stores its name in $V_COMP_NAME$ and
 * advances the $V_CURRENT_CNT$ counter.
 * 
 */

public class GetComponent extends CustomCodeAction {

	@Override
	public void install(final InstallerProxy ip) throws InstallException {

		final String sProdCode = ip.substitute("$V_IU_PROD$");
		final String sMetaDataDir = ip.substitute("$EXTRACTOR_DIR$");
		String sCnt = ip.substitute("$V_CURRENT_CNT$");
		String sCompName = new String();
		// Reset so that, of the paths shown, only a metadata read failure (7001) leaves a non-zero
		// value.
		ip.setVariable("V_EXIT_CODE", "0");

		int iCnt = 0;
		// With V_CURRENT_CNT "0", iEndCnt is 1, so the first component is taken and the counter
		// becomes "1"; with "2" the third is taken. A non-numeric value throws
		// NumberFormatException here.
		final int iEndCnt = Integer.valueOf(sCnt).intValue() + 1;

		final G1ProductMetadata meta = new G1ProductMetadata(sMetaDataDir,
				sProdCode.toLowerCase());
		try {
			meta.readProdMetadata();
		} catch (final G1_Exception e) {
			ip.setVariable("V_EXIT_CODE", "7001");
			return;
		}

		System.out.println("sCnt: " + sCnt);
		// Walk the components up to the current one
		final HashSet oIUComponents = meta.getProductComponents();
		final Iterator it = oIUComponents.iterator();
		// The counter must be below the number of components, or it.next() throws
		// NoSuchElementException; which component sits at each position follows the HashSet's
		// iteration order.
		for (iCnt = 0; iCnt < iEndCnt; iCnt++) {
			sCompName = new String(it.next().toString());

			System.out.println("Component Name: " + sCompName);
		}
		// Print out the selections.
		System.out.println("Component Name: " + sCompName);

		// These three variable names are built only to print their current values below.
		String sInstallVarName = "$V_INSTALL_"
				+ sCompName + "$";
		String sInUseByVarName = "$V_USE_"
				+ sCompName + "$";
		String sInUseByCntVarName = "$V_USE_CNT_"
				+ sCompName + "$";

		System.out.println(sInstallVarName + ": "
				+ ip.substitute(sInstallVarName));
		System.out.println(sInUseByVarName + ": "
				+ ip.substitute(sInUseByVarName));
		System.out.println(sInUseByCntVarName + ": "
				+ ip.substitute(sInUseByCntVarName));

		// The counter is written only after a successful walk, so an exception above leaves
		// V_CURRENT_CNT and V_COMP_NAME unchanged.
		sCnt = Integer.toString(iEndCnt);
		ip.setVariable("V_COMP_NAME", sCompName);
		ip.setVariable("V_CURRENT_CNT", sCnt);

	}

	@Override
	public void uninstall(final UninstallerProxy uninstallerProxy)
			throws InstallException {
		// Nothing on uninstall
	}

	@Override
	public String getInstallStatusMessage() {
		return "Execute Command";
	}

	@Override
	public String getUninstallStatusMessage() {
		return "Execute Command";
	}
}
