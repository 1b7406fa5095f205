/*
 * Reads the database product repository under the install directory and publishes its database
 * entries as a comma-separated list with their count, in HashSet iteration order.
 */
package com.g1.util;

import com.g1.install.util.DBProdRepo;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.util.HashSet;
import java.util.Iterator;

public class GetPRDatabaseList extends CustomCodeAction{

	public void install(InstallerProxy ip) throws InstallException {

		String sInstallDir = ip.substitute("$USER_INSTALL_DIR$");
				
		DBProdRepo oPR = new DBProdRepo(sInstallDir);
		// Any exception from reading is swallowed without logging, so the list is built from
		// whatever getDatabases returns afterwards.
		try  {
			oPR.readProductRepository();
		} catch (Exception e) {
		}
		
		HashSet databaseList = oPR.getDatabases();
		Iterator it = databaseList.iterator();

        StringBuffer sbProdList = new StringBuffer();
        int iCnt = 0;

        while(it.hasNext())
        {

			String prodCode = new String(it.next().toString());
			
			
			// A comma goes only between entries: two entries X and Y give "X,Y" and a count of 2.
			if(iCnt == 0)
							sbProdList.append(prodCode);
			else
							sbProdList.append(","+prodCode);

            iCnt+=1;

		}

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
