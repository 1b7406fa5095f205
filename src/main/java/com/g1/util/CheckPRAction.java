/*
 * Reads prodrepo.xml in the install directory through ProdRepo and publishes what it finds as
 * installer variables. These cover whether the repository exists, the user's OS bit choice, the
 * installer version and, on upgrade, the configuration type. For each of LES, JVM and RTS it also
 * sets the latest version, install date and an existence flag, and setIAVars maps each product
 * code to its variable names. When the file is absent, every product gets version "0", date "0"
 * and flag "N". V_LESLIE_PATH then falls back to $USER_INSTALL_DIR$.
 */
package com.g1.util;

import com.g1.install.util.ProdRepo;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Date;

public class CheckPRAction extends CustomCodeAction
{

	public void install(InstallerProxy ip)
	throws InstallException
	{
	String sInstallDir = null;
	// $/$ supplies the path separator, so appending "prodrepo.xml" gives the full file path while
	// ProdRepo receives the directory.
	String sPRPath = new String(ip.substitute("$USER_INSTALL_DIR$") + ip.substitute("$/$"));
	String sPRFile = new String(sPRPath+ "prodrepo.xml");
	String sProdCode[] = {"LES", "JVM", "RTS"};
	ProdRepo oPR = new ProdRepo(sPRPath);
	String sVer = new String("0");
		File oPRFile = new File(sPRFile);
		if (oPRFile.exists())
		{
			try
			{ 
				oPR.readProductRepository();
				sInstallDir = oPR.getBaseDirectory();
				String sUserChoiceOSBit= oPR.getUserChoiceBit();
				String sUserConfigType=oPR.getConfigType();				

				//Store the OS Bit value from PR as IA variable
				if(sUserChoiceOSBit != null)
					ip.setVariable("V_PR_USER_OS_BIT", sUserChoiceOSBit);
				
				ip.setVariable("V_PR_EXIST","Y");
				String sPREIVersion = oPR.getInstallerVersion();
			
				ip.setVariable("V_PR_EI_VERSION",sPREIVersion);
			
				String sServerUpgradeFlg = ip.substitute("$V_UPGRADE_VERSION$");
				// The configuration type is only published during an upgrade, and a missing value
				// from the repository defaults to "Standard".
				if(sServerUpgradeFlg.compareTo("Y")==0)
				{
					if(sUserConfigType==null)
						ip.setVariable("V_INSTALL_CONFIG_TYPE", "Standard");
					else
						ip.setVariable("V_INSTALL_CONFIG_TYPE", sUserConfigType);
				}
				// The bound of 3 matches the three entries of sProdCode.
				for(int i=0;i<3;i++) {
					sVer = oPR.getProductLatestVersion(sProdCode[i]);
					if (sVer == null)
						setIAVars(ip, sProdCode[i], "0", "0", "N");
					else
					{
						// The install date is looked up only when a version exists for that
						// product.
						Date dInstallDt = oPR.getProductInstallDate(sProdCode[i], sVer);
						setIAVars(ip, sProdCode[i], sVer, dInstallDt.toString(), "Y");
					}
				}			
			}
			catch (Exception e)
			{
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				e.printStackTrace(new PrintStream(bos));
				// Any failure while reading logs error 1006 and returns. This skips V_LESLIE_PATH
				// and the output and exit-code resets at the end of the method.
				ErrorHandler.logError(ip, 1006);
				return;
			}
		} else
		{
			sInstallDir = new String(ip.substitute("$USER_INSTALL_DIR$"));
			ip.setVariable("V_PR_EXIST","N");

			setIAVars(ip, sProdCode[0], "0", "0", "N");
			setIAVars(ip, sProdCode[1], "0", "0", "N");
			setIAVars(ip, sProdCode[2], "0", "0", "N");

		}
		// Reached on both the found and the not-found paths. It clears the captured output
		// variables and sets exit code "0".
		ip.setVariable("V_LESLIE_PATH",sInstallDir);
		ip.setVariable("V_STD_ERR", "");
		ip.setVariable("V_STD_OUT", "");
		ip.setVariable("V_EXIT_CODE", "0");
	}
	// Setting the product versions read from PR
	private void setIAVars(InstallerProxy ip, String sProdCode, String sVer, String sInstallDt, String sExist)
	{
		// Dispatch uses only the first letter: "LES" gives 'L' and "JVM" gives 'J'. Any other
		// code, including "RTS", takes the default branch, which also sets V_PR_RTS_EXIST.
		switch (sProdCode.charAt(0))
		{
			case 'L': 
				ip.setVariable("V_LES_EXIST",sExist);
				ip.setVariable("V_LES_VERSION",sVer);
				ip.setVariable("V_LES_INSTALL_DT", sInstallDt);
				break;
			case 'J':
				ip.setVariable("V_JVM_EXIST",sExist); 
				ip.setVariable("V_JVM_VERSION",sVer);
				ip.setVariable("V_JVM_INSTALL_DT", sInstallDt);
				break;
			default: //R
				ip.setVariable("V_RTS_EXIST",sExist); 
				ip.setVariable("V_PR_RTS_EXIST",sExist); 
				ip.setVariable("V_RTS_VERSION",sVer);
				ip.setVariable("V_RTS_INSTALL_DT", sInstallDt);
				break;
		}
	}
	

	public void uninstall(UninstallerProxy up)
	throws InstallException
	{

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
