package com.g1.util;

import com.g1.install.util.ProdRepo;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Chooses the features to reinstall from the product repository, dropping JVM and, unless
 * upgrading, LES. ROU is replaced by LIM and old IGeo codes by GLOBAL.
 */
public class GetPRProdList extends CustomCodeAction{

    /**
     * These flags are only ever set to true, never reset, so a second install call on the same
     * instance keeps the earlier values.
     */
    private boolean routingInstalled = false;
    private boolean deprecatedIgeoInstalled = false;
    private boolean limIsInstalled = false;
    private boolean globalIsInstalled = false;
    /**
     * Any of these codes is left off the list and causes GLOBAL to be added instead.
     */
    private List deprecatedIgeoList = Arrays.asList(
	new String[] { "IAR", "IAT", "IBE", "IBR", "ICA", "ICH", "ICZ", "IDE",
                       "IDK", "IES", "IFI", "IFR", "IHU", "IIE", "IIT", "IJP",
                       "IMX", "IMY", "INL", "INO", "INZ", "IPO", "IPT", "ISE",
                       "ISG", "ITH", "ITU", "IZA" } );

	public void install(InstallerProxy ip) throws InstallException {

		String sInstallDir = ip.substitute("$USER_INSTALL_DIR$");
		// The test is an exact, case-sensitive match on "false"; any other value goes on to read
		// the repository.
		String sServerExist = ip.substitute("$V_STORED_LESLIE_EXIST$");
		String sUIMode = ip.substitute("$INSTALLER_UI$");

		// If server does not exist, select only the server outside silent mode and return
		if( sServerExist.compareTo("false") == 0 ){
			// In silent mode with no server, the feature variables are left as they are.
			if( sUIMode.compareTo("SILENT") == 0 )
				return;
			System.out.println("Server does not exist");
            ip.setVariable("$CHOSEN_INSTALL_FEATURE_LIST$", "LES");
            ip.setVariable("$CHOSEN_INSTALL_FEATURE_NUM$", "1");
			return;
		}
		
		ProdRepo oPR = new ProdRepo(sInstallDir);
		try  {
			oPR.readProductRepository();
		} catch (Exception e) {
			ErrorHandler.logError(ip,1006);
            return;
		}
		
		HashSet productList = oPR.getProducts();
		Iterator installedProducts = productList.iterator();

        StringBuffer sbProdList = new StringBuffer();
        int iCnt = 0;
        
        // Only an exact "Y" counts as a server upgrade that keeps LES in the list.
        String sServerUpgradeFlg = ip.substitute("$V_UPGRADE_VERSION$");

        while(installedProducts.hasNext())
        {

			String prodCode = new String(installedProducts.next().toString());
			System.out.println("Product Code: " + prodCode);
			
			// LES is only listed on a server upgrade; JVM is never listed
			if( (sServerUpgradeFlg.compareTo("Y") == 0) || (prodCode.compareTo("LES") != 0) ){

				if( prodCode.compareTo("JVM") == 0 )
					continue;

                // If the prodcode is LIM, set the flag;
                if( prodCode.equals("LIM") ) 
                    limIsInstalled = true;

                // If the prodcode is GLOBAL, set the flag;
                if( prodCode.equals("GLOBAL") ) 
                    globalIsInstalled = true;

                // If routing is installed set true and don't add it to the list.
                if( prodCode.equals("ROU") ) {
                    // ROU is never listed itself; LIM is added for it after the loop.
                    routingInstalled = true;
                    continue;
                }

                // If a old version of IGeo is installed, don't add it to the
                // list, but set the flag that at least one of them were
                // installed.
                if( deprecatedIgeoList.contains(prodCode) ) {
                    deprecatedIgeoInstalled = true;
                    continue;
                }

				if(iCnt == 0)
								sbProdList.append(prodCode);
				else
								sbProdList.append(","+prodCode);

	            iCnt+=1;
			}

		}


        // Replacements are added only if not already listed, so LIM and GLOBAL appear at most
        // once. iCnt++ keeps the count in step. Example: {ROU, IDE, X} without an upgrade gives
        // "X,LIM,GLOBAL" and 3.
        if (routingInstalled && !limIsInstalled)
            sbProdList.append((iCnt++ == 0 ? "" : ",") + "LIM");

        if(deprecatedIgeoInstalled && !globalIsInstalled)
            sbProdList.append((iCnt++ == 0 ? "" : ",") + "GLOBAL");

		System.out.println("Product Code List: " +sbProdList.toString());

        ip.setVariable("$CHOSEN_INSTALL_FEATURE_LIST$", sbProdList.toString());
        ip.setVariable("$CHOSEN_INSTALL_FEATURE_NUM$", String.valueOf(iCnt));



	}
	

	public void uninstall(UninstallerProxy up) throws InstallException {
		}
        public String getInstallStatusMessage(){
                return "Execute Command";
        }
        public String getUninstallStatusMessage(){
                return "Execute Command";
        }
}
