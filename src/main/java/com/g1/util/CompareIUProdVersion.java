/*
 * Looks up the latest recorded LES version in the repository under the install directory and sets
 * V_IU_PROD_EXIST, V_IU_PROD_PR_VERSION and V_CHECK_VERSION. With no recorded version, it stores
 * the all-zero placeholder that the JVM and LES comparisons treat as no real prior install, and
 * forces NEWER.
 */
package com.g1.util;

import com.g1.install.util.G1_Exception;
import com.g1.install.util.ProdRepo;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

public class CompareIUProdVersion extends CustomCodeAction {
   
   public CompareIUProdVersion(){
   }

   public void install(InstallerProxy installerProxy) throws InstallException {
	   
	   String sInstallDir       	= installerProxy.substitute("$USER_INSTALL_DIR$"); 
	   String sInstallerVersion 	= installerProxy.substitute("$V_INSTALLER_VERSION$"); 
	   
	   ProdRepo oPR = new ProdRepo(sInstallDir);
	   try{
		   oPR.readProductRepository();
		   String sVer = oPR.getProductLatestVersion(installerProxy.substitute("LES"));
		   
		   if(sVer == null){
			   installerProxy.setVariable("V_IU_PROD_EXIST","N");
			   installerProxy.setVariable("V_IU_PROD_PR_VERSION","00.00.00.H00.00");
			   installerProxy.setVariable("V_CHECK_VERSION",CheckVersionsUtil.NEWER);
		   }
		   else{
			   installerProxy.setVariable("V_IU_PROD_EXIST","Y");
			   installerProxy.setVariable("V_IU_PROD_PR_VERSION",sVer);
			   installerProxy.setVariable("V_CHECK_VERSION",CheckVersionsUtil.ValidateVersion(sVer, sInstallerVersion));
		   }		   
	   }catch (G1_Exception e) {
		   ErrorHandler.logError(installerProxy, e.getErrorCode(), "GetProdInfo");
	   }
   }

   public void uninstall(UninstallerProxy uninstallerProxy) throws InstallException {
   }
   
   public java.lang.String getInstallStatusMessage() {
      return null;
   }
   
   public String getUninstallStatusMessage() {
      return null;
   }
}
