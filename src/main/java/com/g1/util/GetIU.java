/*
 * Each run picks one entry from the product key list, using a stored counter as its position, then
 * advances the counter so a repeated run of this action takes the following entry.
 */
package com.g1.util;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class GetIU extends CustomCodeAction{

	public void install(InstallerProxy ip) throws InstallException {
        String sIUKeys = ip.substitute("$V_PROD_LIST$");
        int iIUNum = (new Integer(ip.substitute("$V_IU_INSTALL_CNT$"))).intValue();
        String sIU = AccessKeyUtil.getIUFromList(sIUKeys, iIUNum);

        // The counter is incremented only after the lookup: a stored count of 2 looks up entry 2
        // and saves 3 for the next run.
        iIUNum++;
        ip.setVariable("V_IU_INSTALL_CNT", Integer.toString(iIUNum));
        ip.setVariable("V_IU_PROD", sIU);
        ip.setVariable("V_IU_PROD_S", sIU.toLowerCase());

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
