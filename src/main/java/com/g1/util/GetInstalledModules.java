/*
 * Reads the product repository in the install directory and publishes every recorded product code
 * as one comma-separated list, together with how many codes it holds. The codes come from a
 * HashSet, so their order in the list is not defined. A repository read failure logs error 1006
 * and returns before either variable is set.
 */
package com.g1.util;

import com.g1.install.util.ProdRepo;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.util.HashSet;
import java.util.Iterator;

public class GetInstalledModules extends CustomCodeAction{

	public void install(InstallerProxy ip) throws InstallException {

		String sInstallDir = ip.substitute("$USER_INSTALL_DIR$");
		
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

        while(installedProducts.hasNext())
        {

			String prodCode = new String(installedProducts.next().toString());
			System.out.println("Product Code: " + prodCode);
			
			// A comma goes only before the second and later codes: codes A and B give "A,B" with a
			// count of 2, and an empty repository gives an empty list with 0.
			if(iCnt == 0)
							sbProdList.append(prodCode);
			else
							sbProdList.append(","+prodCode);

            iCnt+=1;

		}

		System.out.println("Product Code List: " +sbProdList.toString());

        ip.setVariable("$V_CHOSEN_INSTALL_FEATURE_LIST$", sbProdList.toString());
        ip.setVariable("$V_CHOSEN_INSTALL_FEATURE_NUM$", String.valueOf(iCnt));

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
