package com.g1.util;

import com.zerog.ia.api.pub.CustomCodeConsoleAction;
import com.zerog.ia.api.pub.IASys;
import com.zerog.ia.api.pub.PreviousRequestException;

/**
 * Console action that disables going back and exits the installation.
 */
public class ErrorHandlerConsole extends CustomCodeConsoleAction
{
	public boolean setup()
	{
		return true;
	}

	public void executeConsoleAction() throws PreviousRequestException
	{
		// Back is disabled before aborting with exit code 0, so the user cannot return to an
		// earlier step.
		IASys.setPreviousEnabled(false);
		cccp.abortInstallation(0);
	}
}
