/*
 * Sets the installer variable $V_IS_USED_BY_BATCH$ to "Y" when the directory named by
 * $V_G1_REGISTRY$ holds an entry whose path starts with "<registry>/.group1", except for an entry
 * exactly "<registry>/.group1rts". Otherwise it leaves the variable at "N". install and uninstall
 * run the same scan, each against its own proxy.
 */
package com.g1.util;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

public class CheckG1Registry extends CustomCodeAction
{
	public void install(InstallerProxy ip)
	throws InstallException
	{
		String sRegistryLocation = ip.substitute("$V_G1_REGISTRY$");
		// Reset to "N" first so the variable ends as "N" when the directory is missing, empty or
		// has no matching entry.
		ip.setVariable("$V_IS_USED_BY_BATCH$","N");
		File oFile = new File(sRegistryLocation);
		// listFiles returns null when the path is not a directory or cannot be read, and the null
		// check below covers that case.
		File[] oFileList = oFile.listFiles();
		if (oFileList != null && oFileList.length > 0)
		{
	      	for (int x =0 ; x < oFileList.length; x++)
	      	{
	      		String sFileName = new String(oFileList[x].toString());
	      		System.out.println("File # " + Integer.toString(x) + ": " + sFileName + ".");
	      		// For example ".group1abc" passes both tests and sets "Y". ".group1rts" on its own
	      		// is skipped. The scan stops at the first match.
	      		if (sFileName.startsWith(sRegistryLocation+"/.group1"))
	      		if (sFileName.compareTo(sRegistryLocation+"/.group1rts") != 0)
	      		{	      		
	      			System.out.println("Found File: "+sFileName);
	      			ip.setVariable("$V_IS_USED_BY_BATCH$","Y");
	      			return;
	      		}
	      	}
		}
	}

	public void uninstall(UninstallerProxy up)
	throws InstallException
	{
		String sRegistryLocation = up.substitute("$V_G1_REGISTRY$");
		up.setVariable("$V_IS_USED_BY_BATCH$","N");
		
		File oFile = new File(sRegistryLocation);
		File[] oFileList = oFile.listFiles();
		if (oFileList != null && oFileList.length > 0)
		{
	      	for (int x =0 ; x < oFileList.length; x++)
	      	{
	      		String sFileName = new String(oFileList[x].toString());
	      		System.out.println("File # " + Integer.toString(x) + ": " + sFileName + ".");
	      		if (sFileName.startsWith(sRegistryLocation+"/.group1"))
	      		if (sFileName.compareTo(sRegistryLocation+"/.group1rts") != 0)
	      		{	      		
	      			System.out.println("Found File: "+sFileName);
	      			up.setVariable("$V_IS_USED_BY_BATCH$","Y");
	      			return;	      		
	      		}
			}
		}
	}

	public String getInstallStatusMessage()
	{
		return "Execute Command";
	}

	public String getUninstallStatusMessage()
	{
		return "Execute Command";
	}
}
