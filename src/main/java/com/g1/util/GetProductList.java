package com.g1.util;

import com.g1.install.util.G1InstallMetadata;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.InstallerResources;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.text.DecimalFormat;
import java.util.StringTokenizer;

/**
 * This class converts the chosen product codes to a list of display names that can be shown to the user
 * before installing.  It also returns the list of selected products to be installed and the
 * estimated disk space required after installation.
 */
public class GetProductList extends CustomCodeAction 
{	
	public GetProductList()
	{
	}
	
	public void install(InstallerProxy ip) throws InstallException
	{	
		StringBuffer sbInstallList = new StringBuffer(ip.substitute("$CHOSEN_INSTALL_FEATURE_LIST$"));
		StringBuffer sbProdList = new StringBuffer();
		String sServerExist = ip.substitute("$V_STORED_LESLIE_EXIST$");
		String sServerUpgradeFlg = ip.substitute("$V_UPGRADE_VERSION$");
		String sInstallDir = ip.substitute("$EXTRACTOR_DIR$");
		String sPrevEnoughSpace = ip.substitute("$V_ENOUGH_DISK_SPACE$");
		StringBuffer sbIgnoreList = new StringBuffer(ip.substitute("$V_IGNORE_PRODS$"));		
		DecimalFormat dfSizeFormatter = new DecimalFormat( "###,###,###,###,###" );
		
		int i;
		//Initialize variables
		for(i = 1; i <= 47; i++)
		{
			// Slots 1 to 47 are cleared so names from an earlier pass do not linger; the loop
			// below fills slots from 1 upward.
			ip.setVariable("V_PROD_NAME_" + Integer.toString(i), "");
		}
		
		G1InstallMetadata meta = new G1InstallMetadata(sInstallDir);
		try 
		{
			meta.readG1Metadata();
		} 
		catch (Exception e) 
		{
			System.out.println("Error: " + e.getMessage());
			// Processing continues with whatever metadata was read.
			ErrorHandler.logError(ip, 2001, "GetProductList");
		}

		InstallerResources ir = (InstallerResources)ip.getService(InstallerResources.class);
		long lTotalDiskSpace = 0;
		long lAvailableSpace = ir.getAvailableDiskSpace();
		long lMISpace = ir.getRequiredDiskSpace();
		
		//If disk space has already been checked then subtract the developer space to avoid being counted twice
		//(Since developer space is added later)
		if (sPrevEnoughSpace.compareTo("N") == 0 || sPrevEnoughSpace.compareTo("Y") == 0)
		{
		  // On a repeat pass, the installer's required space already includes the product space
		  // saved in DEVELOPER_DISK_SPACE_ADDITIONAL last time, so it is removed here before being
		  // added back. Example: 900 reported, 300 saved and 300 counted below gives 600 + 300 =
		  // 900. A non-numeric value throws NumberFormatException.
		  long lSubSize = Long.parseLong(ip.substitute("$DEVELOPER_DISK_SPACE_ADDITIONAL$"));
		  lMISpace = lMISpace - lSubSize;
        }
		
		//If the Server is not currently installed (or is being upgraded) and is not in the chosen list,
		//add it so that the size of the server and JVM are factored in when checking to see if
		//there is enough disk space
		if (("," + sbInstallList + ",").indexOf(",LES,") == -1 && (sServerExist.compareTo("false") == 0 || sServerUpgradeFlg.compareTo("Y") == 0))
		    sbInstallList.insert(0, "LES,");
		
		StringTokenizer stList = new StringTokenizer(sbInstallList.toString(), ",");
		String sProdCode;
		StringBuffer sbProdNameWin = new StringBuffer();
		StringBuffer sbProdName = new StringBuffer();
		System.out.println("# of Tokens: " + Integer.toString(stList.countTokens()));
		int iProdListCnt = 0;
		int iProdIUCnt = 0;
		long lIUDiskSpace = 0;
		while (stList.hasMoreTokens() == true)
		{
		   // A code found anywhere inside V_IGNORE_PRODS, even as part of a longer entry, is
		   // skipped before it is named, sized or counted.
		   sProdCode = stList.nextToken().toString();
		   
		   //If product is in the ignore list, then just continue
		   if (sbIgnoreList.indexOf(sProdCode) >= 0)
		       continue;
		   
		   System.out.println("Token: " + sProdCode);
		   if (iProdListCnt == 0)
		   {
		       sbProdNameWin.append("<UL>");
		       sbProdNameWin.append("<LI>" + meta.getAkaName(sProdCode));
		       sbProdName.append(meta.getAkaName(sProdCode));
		   }
		   else
		   {
		       sbProdNameWin.append("<LI>" + meta.getAkaName(sProdCode));
		       sbProdName.append("\n    " + meta.getAkaName(sProdCode));
		   }
		   
		   // LES also carries the JVM size, but unlike other codes it is left out of V_PROD_CODE
		   // and V_IU_CNT.
		   lIUDiskSpace = lIUDiskSpace + meta.getDiskSpace(sProdCode);
		   
		   //For Leslie include the JVM disk space size with it
		   if (sProdCode.compareTo("LES") == 0)
		       lIUDiskSpace = lIUDiskSpace + meta.getDiskSpace("JVM");
		   else
		   {
		       if (iProdIUCnt == 0)
		           sbProdList.append(sProdCode);
		       else
		           sbProdList.append("," + sProdCode);
		       iProdIUCnt = iProdIUCnt + 1; //This number refers to the products to be installed/upgraded 
		                                    //other than LES
		   }

		   iProdListCnt = iProdListCnt + 1; //This number refers to the actual # of products being installed
		   ip.setVariable("V_PROD_NAME_" + Integer.toString(iProdListCnt), meta.getAkaName(sProdCode) + "<BR>");
		}
		// With no products, the Windows list is just "</UL>".
		sbProdNameWin.append("</UL>");
		
		lTotalDiskSpace = lIUDiskSpace + lMISpace;
		System.out.println("lMISpace = " + Long.toString(lMISpace));
		System.out.println("lTotalDiskSpace = " + Long.toString(lTotalDiskSpace));
		System.out.println("lAvailableSpace = " + Long.toString(lAvailableSpace));
		// Equal sizes count as not enough space.
		if (lTotalDiskSpace < lAvailableSpace)
		    ip.setVariable("V_ENOUGH_DISK_SPACE", "Y");
		else
		    ip.setVariable("V_ENOUGH_DISK_SPACE", "N");
		
		ip.setVariable("V_REQUIRED_SPACE", dfSizeFormatter.format(lTotalDiskSpace));	
		ip.setVariable("V_AVAILABLE_SPACE", dfSizeFormatter.format(lAvailableSpace));
			
		
		System.out.println("Product Name List - Windows = " + sbProdNameWin.toString());
		System.out.println("Product Name List = " + sbProdName.toString());
		ip.setVariable("V_PROD_NAME_LIST_WIN", sbProdNameWin.toString());
		ip.setVariable("V_PROD_NAME_LIST", sbProdName.toString());
		// This is read back at the top of the next pass once V_ENOUGH_DISK_SPACE is Y or N.
		ip.setVariable("DEVELOPER_DISK_SPACE_ADDITIONAL", Long.toString(lIUDiskSpace));
		ip.setVariable("V_PROD_CODE", sbProdList);
		ip.setVariable("V_IU_CNT", Integer.toString(iProdIUCnt));
	}	
	
	public void uninstall(UninstallerProxy up) throws InstallException
	{
		
	}
	
	public String getInstallStatusMessage()
	{
		return("Execute Command");
	}
	
	public String getUninstallStatusMessage()
	{
		return("Execute Command");
	}
}
