/*
 * Turns the comma-separated list of installed product codes into product names read from the
 * product repository under the install directory. It builds two forms: a plain text list with one
 * name per line, and a UL/LI markup list. It stores both forms along with the count. If the
 * repository cannot be read, error 1006 is logged and none of the variables is set.
 */
package com.g1.util;

import com.g1.install.util.ProdRepo;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.util.StringTokenizer;

public class GetInstalledList extends CustomCodeAction{

	public void install(InstallerProxy ip) throws InstallException {

        String sInstProdList = ip.substitute("$V_PROD_CODE_INSTALLED_LIST$");
        String sPRPath = new String(ip.substitute("$USER_INSTALL_DIR$") + ip.substitute("$/$"));

        StringTokenizer t = new StringTokenizer(sInstProdList, ",");
        // The plain list starts with a space and a newline so every name lands on its own line.
        // For codes A,B it ends as a space, newline, NameA, newline, NameB, while the markup list
        // is <UL><LI>NameA<LI>NameB and the count is 2.
        StringBuffer sbInstProdName = new StringBuffer(" \n");
        StringBuffer sbInstProdNameWin = new StringBuffer();


        int iInstalledProdCnt=0;
        
        ProdRepo oPR = new ProdRepo(sPRPath);
        try  {
            oPR.readProductRepository();
        } catch (Exception e) {
            ErrorHandler.logError(ip,1006);
            return;
        }

        // StringTokenizer skips empty tokens, so an empty or comma-only list gives zero tokens;
        // both lists then hold a fixed message and the count stays 0.
        if(t.countTokens() == 0) {
            sbInstProdName = new StringBuffer("No Product Installed or Upgraded");
            sbInstProdNameWin = new StringBuffer("No Product Installed or Upgraded");
        }
        
        while(t.hasMoreTokens()) {
            String sProdCode = t.nextToken();
            StringBuffer productName = new StringBuffer(oPR.getProductName(sProdCode));

            if(iInstalledProdCnt ==0 ) {
                sbInstProdNameWin.append("<UL>");
                sbInstProdNameWin.append("<LI>" + productName);
                sbInstProdName.append(productName);
            } else {
                sbInstProdNameWin.append("<LI>" + productName);
                sbInstProdName.append("\n" + productName);
            }
            
            iInstalledProdCnt ++;
        }
        ip.setVariable("V_INST_PROD_NAME_LIST_WIN", sbInstProdNameWin.toString());
        ip.setVariable("V_INST_PROD_NAME_LIST", sbInstProdName.toString());
        ip.setVariable("V_INST_PROD_CNT", Integer.toString(iInstalledProdCnt));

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
