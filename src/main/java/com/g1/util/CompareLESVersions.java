/*
 * Compares V_IU_PROD_PR_VERSION with the version in the lowercased product's metadata under the
 * extractor's modules directory. The outcome chooses between an upgrade and a full install. The
 * defaults are no upgrade and a full install, and getIUMetaDataInfo must fill sIUVer before
 * ValidateVersion reads it.
 */
package com.g1.util;

import com.g1.install.util.G1ProductMetadata;
import com.g1.install.util.G1_ErrorCodeMap;
import com.g1.install.util.G1_Exception;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

//--------------------------------------------------
// CompareLESVersions object
//---------------------------------------------------
// Description: This class is used to compare two version numbers
//---------------------------------------------------

public class CompareLESVersions
extends CustomCodeAction 
{
	private String sIUVer;

	public void install(InstallerProxy ip)
	throws InstallException 
	{
		String             SEPARATOR        = ip.substitute("$/$");
		String             sPRVer           = ip.substitute("$V_IU_PROD_PR_VERSION$");
		String             sProdCode        = ip.substitute("$V_IU_PROD$");
		String             sMetaDataDir     = ip.substitute("$EXTRACTOR_DIR$")+SEPARATOR+"modules";

		ip.setVariable("V_UPGRADE_VERSION", "N");
		ip.setVariable("V_INSTALL_FULL_VERSION", "Y");
		ip.setVariable("V_EXIT_CODE", "0");

		try
		{
			getIUMetaDataInfo(sMetaDataDir, sProdCode.toLowerCase());
		}
		catch (G1_Exception e)
		{
			// On a metadata failure the error is logged against <product>.xml. The method returns
			// with the defaults and never sets V_CONTINUE_PROCESS.
			ErrorHandler.logError( ip, e.getErrorCode(), "CompareLESVersion", sProdCode.toLowerCase()+".xml");
			return;
		}
		// A recorded version of "0" keeps the full install and also returns before
		// V_CONTINUE_PROCESS is set.
		if (sPRVer.compareTo("0") == 0) 
		{
			ip.setVariable("V_UPGRADE_VERSION", "N");
			return;
		}

		char cVersion = CheckVersionsUtil.ValidateVersion(sPRVer, sIUVer);
		// NEWER with a real prior version gives an upgrade only. NEWER with the placeholder
		// 00.00.00.H00.00 keeps the full install. Any other result clears both flags. The first
		// else belongs to the inner placeholder test.
		if(cVersion == CheckVersionsUtil.NEWER)
			if (sPRVer.trim().compareTo("00.00.00.H00.00") == 0) 
			{
				ip.setVariable("V_UPGRADE_VERSION", "N");
			}
			else
			{
				ip.setVariable("V_UPGRADE_VERSION", "Y");
				ip.setVariable("V_INSTALL_FULL_VERSION", "N");
			}    	
		else
		{
			ip.setVariable("V_UPGRADE_VERSION", "N");
			ip.setVariable("V_INSTALL_FULL_VERSION", "N");
		}    	    		    	

		// Set continue processing to Yes
		ip.setVariable("V_CONTINUE_PROCESS", "Yes");
		
	}

	private void getIUMetaDataInfo(String sInstallDir, String sProdCode)
	throws  G1_Exception
	{
		G1ProductMetadata  meta  = new G1ProductMetadata(sInstallDir, sProdCode);
		try
		{
			meta.readProdMetadata();
		}
		catch (Exception e)
		{
			// Every read failure is reported as error 7001 marked Fatal.
			throw new G1_Exception(7001, G1_ErrorCodeMap.getErrorMessage(7001), "Fatal");	 
		}
		sIUVer = meta.getProductVersion().trim();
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
