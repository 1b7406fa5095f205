/*
 * For each component listed in the lowercased product's metadata under the extractor directory,
 * decides whether it must be installed. It compares the component's version with the latest one in
 * the repository under the install directory. Results are written to variables named V_INSTALL_,
 * V_USE_ and V_USE_CNT_ followed by the component name, and V_COMPONENT_CNT holds the number
 * processed. Metadata is read first, then the repository; their failures return with V_EXIT_CODE
 * 7001 and 7004 respectively.
 */
package com.g1.util;

import com.g1.install.util.G1ProductMetadata;
import com.g1.install.util.G1_Exception;
import com.g1.install.util.ProdRepo;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.util.HashSet;
import java.util.Iterator;

//--------------------------------------------------
// CompareModuleVersions object
//---------------------------------------------------
// Description: This class is used to pass information about the product components
//---------------------------------------------------

public class CompareModuleVersions
extends CustomCodeAction {

	/**
	 * These fields persist between calls, but install replaces the set and resets the counter on
	 * every run.
	 */
	HashSet       oIUComponents  = new HashSet();
	int           iComponentCnt ;

	public void install(InstallerProxy ip)
	throws InstallException 
	{
		char   cIUVersion = CheckVersionsUtil.NEWER;
		String             sProdCode        = ip.substitute("$V_IU_PROD$");
		String             sMetaDataDir     = ip.substitute("$EXTRACTOR_DIR$");
		String             sInstallDir      = ip.substitute("$USER_INSTALL_DIR$");

		ip.setVariable("V_EXIT_CODE", "0");
		// The real count is written only after the loop, so every early return leaves
		// V_COMPONENT_CNT at "0".
		ip.setVariable("V_COMPONENT_CNT", "0");
		iComponentCnt = 0;

		G1ProductMetadata  meta  = new G1ProductMetadata(sMetaDataDir, sProdCode.toLowerCase());
		try {
			meta.readProdMetadata();
		} catch (G1_Exception e) {
			ip.setVariable("V_EXIT_CODE", "7001");
			return;
		}
		System.out.println("After Read Product MetaData");
		oIUComponents = meta.getProductComponents();
		// With no components, the repository is never read and V_EXIT_CODE stays "0".
		if( oIUComponents.isEmpty())
			return;

		ProdRepo PR = new ProdRepo(sInstallDir);
		try {
			PR.readProductRepository();
		} catch (G1_Exception e) {
			ip.setVariable("V_EXIT_CODE", "7004");
			return;
		}

		Iterator it = oIUComponents.iterator();
		while (it.hasNext())
		{
			iComponentCnt++;
			String sCompName = new String(it.next().toString());
			String sCompVer  = meta.getCompVersion(sCompName);
			// Variable names use the trimmed component name, while the metadata and repository
			// lookups use it untrimmed.
			String sIAVarName = "V_INSTALL_"+sCompName.trim();
			String sInUseByVarName = "V_USE_"+sCompName.trim();
			String sInUseByCntVarName = "V_USE_CNT_"+sCompName.trim();
			System.out.println("Component #"+Integer.toString(iComponentCnt) +" : " + sCompName);
			System.out.println("Var Name: " + sIAVarName);
			String sPRCompVer = PR.getComponentLatestVersion(sCompName);
			// A component with no recorded version is installed and gets no users.
			if(sPRCompVer == null)
			{
				ip.setVariable(sIAVarName, "Y");
				ip.setVariable(sInUseByVarName, "0");
				ip.setVariable(sInUseByCntVarName, "0");
				continue;
			}
			cIUVersion = CheckVersionsUtil.ValidateVersion(sPRCompVer, sCompVer);
			// When ValidateVersion reports NEWER, the component is installed and the users of its
			// recorded version are published. Any other result skips the component.
			if(cIUVersion == CheckVersionsUtil.NEWER)
			{
				ip.setVariable(sIAVarName, "Y");
				HashSet oInUseBy = PR.getComponentInuseBy(sCompName, sPRCompVer);
				if(oInUseBy.isEmpty())
				{
					ip.setVariable(sInUseByVarName, "0");
					ip.setVariable(sInUseByCntVarName, "0");
					continue;
				}
				else
				{ 
				  // Users are joined with commas and counted, so users A and B give "A,B" and "2".
				  // Their order follows the HashSet's iteration order.
				  int iCnt = 0;
				  StringBuffer  sbInUseBy =  new StringBuffer("");
				  Iterator it2 = oInUseBy.iterator();
				  while (it2.hasNext())
				  {
					 iCnt++;
					 if(iCnt == 1)
					 {
						 sbInUseBy.append(it2.next().toString());
					 }
					 else
						 sbInUseBy.append(","+it2.next().toString());
				  }
				  ip.setVariable(sInUseByVarName, sbInUseBy.toString());
				  ip.setVariable(sInUseByCntVarName, Integer.toString(iCnt));
				  continue;
				}
			}
			else
			{
				ip.setVariable(sIAVarName, "N");
				ip.setVariable(sInUseByVarName, "0");
				ip.setVariable(sInUseByCntVarName, "0");
			}
		}   // while end
		
		ip.setVariable("V_COMPONENT_CNT", Integer.toString(iComponentCnt));
		
	}

	public void uninstall(UninstallerProxy up) throws InstallException 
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
