/*
 * Uninstalls the GSL product's share of the components listed in the product repository under the
 * install directory. uninstall reads the repository, then walks every component it holds. A
 * component that more than one product uses only loses its GSL in-use link. A component whose sole
 * user is GSL has its deploy files, its module directories and, on REDHAT or SUSE, its per-module
 * shared library deleted, and then its repository entry removed. Last, the GSL product entry is
 * dropped and the repository is written back. V_UNINSTALL_ERROR is overwritten at each step, so
 * its final value shows how far the run got or which step failed.
 */
package com.g1.util;

import com.g1.install.util.ProdRepo;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.NonfatalInstallException;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;

public class UninstallGSL extends CustomCodeAction {
	
	public void install(InstallerProxy ip) throws InstallException {
	}
	
	public void uninstall(UninstallerProxy up) throws InstallException {
		String SEPARATOR = up.substitute("$/$");
		// sPath keeps a trailing separator, so the paths below append folder names straight onto
		// it; e.g. /opt/app as install dir with separator / gives /opt/app/server/app/deploy.
		String sPath = up.substitute("$USER_INSTALL_DIR$") + SEPARATOR;
		String sOSName = up.substitute("$V_OS_NAME$");
		String sDeployPath = sPath + "server" + SEPARATOR + "app" + SEPARATOR + "deploy";
		String sServerPath = sPath + "server";
		HashSet oUseBy = null;
		Iterator it = null;
		String sProdCode = new String("GSL");
		boolean bRemove = false;
		
		up.setVariable("V_UNINSTALL_ERROR","SUCCESS");
		System.out.println("sPath: " + sPath);
		System.out.println("sDeployPath: " + sDeployPath);
		
		ProdRepo oPR = new ProdRepo(sPath);
		
		try {
			up.setVariable("V_UNINSTALL_ERROR","PR TRY");
			// A failed read stops the uninstall with a nonfatal exception before any file or entry
			// is touched.
			oPR.readProductRepository();
		} catch (Exception e) {
			up.setVariable("V_UNINSTALL_ERROR","Uninstall error while reading the product repository");
			throw new NonfatalInstallException("Uninstall error while reading the product repository");
		}
		
		// The latest GSL version is passed with the product code when a shared component is
		// unlinked below.
		String sProdVer = oPR.getProductLatestVersion(sProdCode);

		// Every component in the repository is visited, not only GSL's, each at its latest
		// version; the in-use test below decides which ones GSL alone uses.
		HashSet compNameList = oPR.getComponents();
		Iterator itList = compNameList.iterator(); 
		int i = 0;
		
		while (itList.hasNext()) {
			i++;
			bRemove = false;
			String sCompName = new String(itList.next().toString());
			String sCompVer = oPR.getComponentLatestVersion(sCompName);
			oUseBy = oPR.getComponentInuseBy(sCompName, sCompVer);
			// With two or more users the files stay and only GSL is detached. Otherwise the set
			// holds zero or one product, and removal happens only when that one product is GSL; an
			// empty set leaves the component in place.
			if (oUseBy.size() > 1) {
				up.setVariable("V_UNINSTALL_ERROR","size greater than 1");
				oPR.unsetComponentInuseBy(sCompName, sCompVer, sProdCode, sProdVer);
				bRemove = false;
			}
			else {
				up.setVariable("V_UNINSTALL_ERROR",Integer.toString(oUseBy.size()));
				it = oUseBy.iterator();
				while (it.hasNext()) {
					String sTmp = (String)it.next();
					if (sProdCode.compareTo(sTmp) == 0) {
						up.setVariable("V_UNINSTALL_ERROR","match");
						bRemove = true;
						System.out.println("remove!!!");
					}
					up.setVariable("V_INUSEBY",sTmp);
				}
				up.setVariable("V_UNINSTALL_ERROR","after while");
				System.out.println("after while");
			}
			if (bRemove) {
				//Delete the component modules
				//Delete the component entry from PR
				try {
					up.setVariable("V_UNINSTALL_ERROR","delete component file");
					String sCompFileNameList = oPR.getCompFileNames(sCompName);
					if (sCompFileNameList != null) {
						StringTokenizer stList = new StringTokenizer(sCompFileNameList, ",");
						if (stList.countTokens() > 0) {
							while (stList.hasMoreTokens()) {
								String sCompFileName = new String(stList.nextToken());
								File oUninstallFile = new File (sDeployPath + SEPARATOR + sCompFileName);
								oUninstallFile.delete();
							}
						}
					}
					String sModuleList = oPR.getComponentModules(sCompName, sCompVer);
					if (sModuleList != null) {
						StringTokenizer stList = new StringTokenizer(sModuleList, ",");
						if (stList.countTokens() > 0) {
							while (stList.hasMoreTokens()) {
								String sModDir = new String(stList.nextToken());
								File oUninstallFile = new File (sServerPath + SEPARATOR + "modules" + SEPARATOR + sModDir);
								deleteDirs(oUninstallFile);
								oUninstallFile.delete();
								if (sOSName.compareTo("REDHAT") == 0 || sOSName.compareTo("SUSE") == 0) {
									// The library name comes from the first two characters of the
									// module directory, e.g. module ab_core gives libg1abiapi.so;
									// a module name shorter than two characters makes substring
									// throw, which the catch below turns into a nonfatal
									// exception.
									String sAPICode = sModDir.substring(0,2);
									String sLibName = "libg1" + sAPICode + "iapi.so";
									oUninstallFile = new File (sServerPath + SEPARATOR + "modules" + SEPARATOR + "lib" + SEPARATOR + sLibName);
									if (oUninstallFile.exists()) {
										oUninstallFile.delete();
									}
								}
							}
						}
					}
					up.setVariable("V_UNINSTALL_ERROR","modules deleted");
				} catch (Exception e) {
					// Any failure while deleting files stops the whole uninstall before this
					// component's entry, the product entry or the repository file are changed.
					up.setVariable("V_UNINSTALL_ERROR","Uninstall error while deleting component: " + sCompName);
					throw new NonfatalInstallException("Uninstall error while deleting component: " + sCompName);
				}
				up.setVariable("V_UNINSTALL_ERROR","delete component entry from PR");
				oPR.deleteComponent(sCompName);
			}
		}
		// Runs once after the loop, whether or not any component was removed.
		oPR.deleteProduct(sProdCode);
		try {
			oPR.writeProductRepository();
		} catch (Exception e) {
			up.setVariable("V_UNINSTALL_ERROR","Uninstall error while updating the product repository");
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
	 * Empties a directory depth-first: subdirectories are emptied before their own delete, since
	 * File.delete does not remove a non-empty directory. The directory passed in is left for the
	 * caller to delete; a missing path or plain file yields a null listing and the loop does
	 * nothing.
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
