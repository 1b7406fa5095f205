/*
 * Turns which access-key option variable has a value into a single choice code, stored in
 * V_USERCHOICE_AK for later installer steps.
 */
package com.g1.util;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class AccessKeyChoice extends
		CustomCodeAction
{

	public void install(InstallerProxy ip)
			throws InstallException
	{
		String sUserChoice;
		String sUserChoice1;
		String sUserChoice2;

		sUserChoice1 = ip.substitute("$V_AK_OPTION_1$");
		sUserChoice2 = ip.substitute("$V_AK_OPTION_2$");

		// Option 1 wins when both are non-empty; for example, option 1 empty and option 2 set
		// gives "2", and both empty gives "3".
		if (sUserChoice1.length() > 0)
		{
			sUserChoice = "1";
		}
		else if (sUserChoice2.length() > 0)
		{
			sUserChoice = "2";
		}
		else
		{
			sUserChoice = "3";
		}

		ip.setVariable("V_USERCHOICE_AK", sUserChoice);
	}

	public void uninstall(UninstallerProxy up)
			throws InstallException
	{}

	public String getInstallStatusMessage()
	{
		return "Execute Command";
	}

	public String getUninstallStatusMessage()
	{
		return "Execute Command";
	}
}
