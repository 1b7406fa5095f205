/*
 * Uninstalls the product named by $V_IU_PROD$ from the product repository under the install
 * directory. uninstall reads the repository and takes the product's components, with their
 * versions, for the product's latest version. When other products also use a component version,
 * only this product is detached from it. When this product is its sole user, its files are deleted
 * from the deploy or import folder, its module directories are deleted and that component version
 * is removed from the repository. The product entry is then dropped and the repository is written
 * back, with progress and failures going to V_UNINSTALL_ERROR and the console.
 */
package com.g1.util;

import com.g1.install.util.ProdRepo;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.NonfatalInstallException;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

public class UninstallProduct extends CustomCodeAction {
	
	public void install(InstallerProxy ip) throws InstallException {
	}
	
	public void uninstall(UninstallerProxy up) throws InstallException {
		String SEPARATOR = up.substitute("$/$");
		// sPath ends with a separator so folder names are appended directly, e.g. /opt/app/ plus
		// server gives /opt/app/server.
		String sPath = up.substitute("$USER_INSTALL_DIR$") + SEPARATOR;
		String sDeployPath = sPath + "server" + SEPARATOR + "app" + SEPARATOR + "deploy";
		String sImportPath = sPath + "server" + SEPARATOR + "app" + SEPARATOR + "import";
		String sServerPath = sPath + "server";
		HashSet oUseBy = null;
		Iterator it = null;
		String sProdCode = up.substitute("$V_IU_PROD$");
		boolean bRemove = false;
		
		up.setVariable("V_UNINSTALL_ERROR","SUCCESS");
		System.out.println("sPath: " + sPath);
		System.out.println("sDeployPath: " + sDeployPath);
		
		ProdRepo oPR = new ProdRepo(sPath);
		
		try {
			up.setVariable("V_UNINSTALL_ERROR","PR TRY");
			oPR.readProductRepository();
		} catch (Exception e) {
			up.setVariable("V_UNINSTALL_ERROR","Uninstall error while reading the product repository");
			// A failed read ends the action with a nonfatal exception before anything is deleted.
			throw new NonfatalInstallException("Uninstall error while reading the product repository");
		}
		
		String sProdVer = oPR.getProductLatestVersion(sProdCode);
		System.out.println("Uninstalling Product: " + sProdCode + " Version: " + sProdVer);

		// The map pairs each component name with the version this product version uses, so the
		// in-use checks and deletions below act on that version, not on the component's latest.
		HashMap components = oPR.getProductComponents(sProdCode, sProdVer);
		System.out.println("Got the component list. Size: " + components.size());
		Iterator itList = components.entrySet().iterator(); 
		System.out.println("Got the Iterator list!");
		int i = 0;
		
		while (itList.hasNext()) {
			i++;
			bRemove = false;
			Map.Entry pairs = (Map.Entry)itList.next();
			String sCompName = pairs.getKey().toString();
			String sCompVer = pairs.getValue().toString();
			System.out.println("Component: " + sCompName + " Version: " + sCompVer);
			oUseBy = oPR.getComponentInuseBy(sCompName, sCompVer);
			// With two or more users only this product is unlinked and the files stay. With zero
			// or one, removal needs that one user to be this product; an empty set leaves the
			// component untouched.
			if (oUseBy.size() > 1) {
				up.setVariable("V_UNINSTALL_ERROR","size greater than 1");
				oPR.unsetComponentInuseBy(sCompName, sCompVer, sProdCode, sProdVer);
				bRemove = false;
				System.out.println("Unset Component Inuse By: " + sCompName + " " + sCompVer + " "
						+ sProdCode + " " + sProdVer);
			}
			else {
				up.setVariable("V_UNINSTALL_ERROR",Integer.toString(oUseBy.size()));
				it = oUseBy.iterator();
				while (it.hasNext()) {
					String sTmp = (String)it.next();
					if (sProdCode.compareTo(sTmp) == 0) {
						up.setVariable("V_UNINSTALL_ERROR","match");
						bRemove = true;
						System.out.println("Less than 1 removing single inuse!!!");
					}
					up.setVariable("V_INUSEBY",sTmp);
				}
				up.setVariable("V_UNINSTALL_ERROR","after while");
				System.out.println("after while");
			}
			if (bRemove) {
				//Delete the component modules, files
				//Delete the component entry from PR
				try {
					up.setVariable("V_UNINSTALL_ERROR","delete component file");
					String sCompFileNameList = oPR.getCompFileNames(sCompName, sCompVer);
					if (sCompFileNameList != null) {
						StringTokenizer stList = new StringTokenizer(sCompFileNameList, ",");
						if (stList.countTokens() > 0) {
							while (stList.hasMoreTokens()) {
								String sCompFileName = new String(stList.nextToken());
								File oUninstallFile = new File (sDeployPath + SEPARATOR + sCompFileName);
								// Each listed file is looked for first in the deploy folder and
								// only when absent there in the import folder; a name present in
								// both is deleted from deploy only.
								if (oUninstallFile.exists())
									oUninstallFile.delete();
								else {
									oUninstallFile = new File (sImportPath + SEPARATOR + sCompFileName);
									if (oUninstallFile.exists())
										oUninstallFile.delete();
								}
							}
						}
					}
					String sModuleList = oPR.getComponentModules(sCompName, sCompVer);
					if (sModuleList != null) {
						StringTokenizer stList = new StringTokenizer(sModuleList, ",");
						if (stList.countTokens() > 0) {
							while (stList.hasMoreTokens()) {
								String sModDir = new String(stList.nextToken());
								System.out.println("Uninstalling module: " + sModDir);
								File oUninstallFile = new File (sServerPath + SEPARATOR + "modules" + SEPARATOR + sModDir);
								// deleteDirs empties the module directory first because
								// File.delete does not remove a non-empty directory.
								deleteDirs(oUninstallFile);
								oUninstallFile.delete();
							}
						}
					}
					up.setVariable("V_UNINSTALL_ERROR","modules deleted");
				} catch (Exception e) {
					// A failure here is only recorded and printed; execution falls through, so the
					// component version's repository entry is still deleted even if some of its
					// files remain.
					up.setVariable("V_UNINSTALL_ERROR","Uninstall error while deleting component: " + sCompName);
					System.out.println("Uninstall error while deleting component:" + sCompName);
				}
				up.setVariable("V_UNINSTALL_ERROR","delete component entry from PR");
				System.out.println("delete component entry from PR");
				oPR.deleteComponentVersion(sCompName, sCompVer);
			}
		}
		// Runs after every component has been handled; of the repository steps, only a failure to
		// write the repository is raised to the installer.
		oPR.deleteProduct(sProdCode);
		try {
			oPR.writeProductRepository();
		} catch (Exception e) {
			up.setVariable("V_UNINSTALL_ERROR","Uninstall error while updating the product repository");
			System.out.println("Uninstall error while updating the product repository");
			throw new NonfatalInstallException("Uninstall error while updating the product repository");
		}
	}
	
	public String getInstallStatusMessage() {
		return "Execute Command";
	}
	
	public String getUninstallStatusMessage() {
		return "Execute Command";
	}
	
	/**
	 * Empties a directory depth-first, leaving the directory itself for the caller to delete; a
	 * missing path or plain file gives a null listing, so the loop does nothing.
	 */
	private void deleteDirs(File oFile) throws Exception {
		File[] files = oFile.listFiles();
		
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].isDirectory()) {
				deleteDirs(files[i]);
			}
			files[i].delete();
		}
	}
}
