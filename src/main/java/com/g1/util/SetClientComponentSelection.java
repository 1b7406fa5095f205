/*
 * Turns three installer yes/no variables into a feature selection: each equal to "yes" adds its
 * code, ID, MC or ED in that order, to a comma-joined list, and the list, its count and the
 * install set name Custom are written back as installer variables.
 */
package com.g1.util;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class SetClientComponentSelection extends CustomCodeAction {
	
	public void install(InstallerProxy installerProxy) throws InstallException {
		String id_installed = installerProxy.substitute("$V_ID_INSTALLED$");
		String mc_installed = installerProxy.substitute("$V_MC_INSTALLED$");
		String ed_installed = installerProxy.substitute("$V_ED_INSTALLED$");

		StringBuffer prodList = new StringBuffer();
		int count = 0;
		
		if (id_installed.equals("yes")) {
			prodList.append("ID");
			count++;
		}
		
		if (mc_installed.equals("yes")) {
			// A comma goes in only after an earlier entry, so with only MC and ED set the list is
			// "MC,ED" and the count 2; none set gives an empty list and count 0.
			String separator = count == 0 ? "" : ","; 
			prodList.append(separator + "MC");
			count++;
		}

		if (ed_installed.equals("yes")) {
			String separator = count == 0 ? "" : ",";
			prodList.append(separator + "ED");
			count++;
		}
		installerProxy.setVariable("$CHOSEN_INSTALL_FEATURE_LIST$", prodList.toString()) ;
		installerProxy.setVariable("$CHOSEN_INSTALL_FEATURE_NUM$", String.valueOf(count));		
		installerProxy.setVariable("$CHOSEN_INSTALL_SET$", "Custom");
	}
	
	public void uninstall(UninstallerProxy uninstallerProxy) throws InstallException {
	}

	public String getInstallStatusMessage() {
		return "Execute Command";
	}

	public String getUninstallStatusMessage() {
		return "Execute Command";
	}
	
}
