package com.g1.util;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.util.StringTokenizer;

/**
 * Flags an error when more than one of the listed SAP connector codes appears in the chosen
 * feature list.
 */
public class ValidateConnectorsSelections extends CustomCodeAction {

	public void install(InstallerProxy ip) throws InstallException {
		StringBuffer sbInstallList = new StringBuffer(ip.substitute("$CHOSEN_INSTALL_FEATURE_LIST$"));

		StringTokenizer stSAPCodes = new StringTokenizer("CS6,EC5,E6C,70S,S4H", ",");

		StringBuilder sbMessage = new StringBuilder("");	// display messages
		
		// Reset to "N" first, so an earlier error does not carry over to a valid selection.
		ip.setVariable("$V_SAP_ERROR$", "N");

		// logic - only one installed connector can be selected
		int useSAPCount = 0;
		while(stSAPCodes.hasMoreTokens()){
			String sProdCode = stSAPCodes.nextToken().toString();
			
			// Matching is by substring of the whole feature list, so each code counts at most
			// once.
			if (sbInstallList.indexOf(sProdCode) > -1)
				useSAPCount++;
		}

		// check for errors
		if (useSAPCount <= 1)
			return;

		sbMessage.append("<html>");

		if (useSAPCount > 1) {
			sbMessage.append(
				"<p><span style='font-size:12.0pt;font-family:\"Arial\",\"sans-serif\"'>Only one <b><i>SAP</i></b> connector can be installed. " +
				"Please click on <i>Previous</i> button and select only one of <b><i>SAP</i></b> connector modules." +
				"</span></p>"
			);
			// status - error
			ip.setVariable("$V_SAP_ERROR$", "Y");
		}

		sbMessage.append("</html>");

		// display message
		ip.setVariable("$V_MESSAGE_VALUE$", sbMessage.toString());
		ip.setVariable("$V_MESSAGE_TITLE$", "Connectors selection error");
		// The message screen allows going back but not continuing.
		ip.setVariable("$V_MESSAGE_OK_TO_CONTINUE$", "False");
		ip.setVariable("$V_MESSAGE_OK_TO_PREVIOUS$", "True");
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
