/*
 * Turns the comma-separated $CHOSEN_INSTALL_BUNDLE_LIST$ into a readable feature list in
 * V_PROD_FEATURE_LIST_CUS. ED, MC and ID map to display names, and any other code is skipped.
 */
package com.g1.util;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class ClientsFeatureUtils extends CustomCodeAction {
	public void install(InstallerProxy ip) throws InstallException {
		String sChosenModuleList = ip.substitute("$CHOSEN_INSTALL_BUNDLE_LIST$");
		// The split is on a bare comma, so a code with surrounding spaces matches nothing. An
		// empty list yields an empty result.
		String[] arrModules = sChosenModuleList.split(",");
	
		StringBuilder stringBuilder = new StringBuilder();
	
		for (int i= 0 ; i < arrModules.length; i++) {
		if (arrModules[i].equals("ED")){
		stringBuilder.append("Enterprise Designer");
		// A separator follows each recognized code unless it is the last array element. For
		// "ED,MC,XX" this leaves a trailing " , ", which the check below removes.
		if ( i < arrModules.length - 1 ){
		stringBuilder.append(" , ");
		}
		}
		if (arrModules[i].equals("MC")){
		stringBuilder.append("Management Console");
		if ( i < arrModules.length - 1 ){
		stringBuilder.append(" , ");
		}
		}
		if (arrModules[i].equals("ID")){
		stringBuilder.append("Interactive Driver");
		if ( i < arrModules.length - 1 ){
		stringBuilder.append(" , ");
		}
		}
		}
		if (stringBuilder.toString().endsWith(" , ")) {
		stringBuilder.setLength(stringBuilder.length() - 3);
		}
		ip.setVariable("V_PROD_FEATURE_LIST_CUS", stringBuilder.toString());
	}
	public void uninstall(UninstallerProxy up) throws InstallException {
	}
	public String getInstallStatusMessage() {
		return "Execute Command";
	}
	public String getUninstallStatusMessage() {
		return "Execute Command";
	}
}
