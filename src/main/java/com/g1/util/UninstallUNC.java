/*
 * Uninstalls the UNC product from the install directory by working through its product repository.
 * The repository is read first, and then each component it returns is checked in turn. A component
 * that more than one product uses only has UNC's in-use mark removed. A component whose only user
 * is UNC has its deploy files and module folders deleted, and then its entry is dropped. Last, the
 * UNC product entry is removed and the repository is written back. V_UNINSTALL_ERROR is
 * overwritten at each step as a progress marker, so after a failure it holds that step's message.
 * Read, delete and write failures raise NonfatalInstallException.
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

public class UninstallUNC extends CustomCodeAction {

	
	/**
	 * Function to uninstall UNC, the following steps will be performed as a part of
	 * the uninstall:
	 * 1. Delete the installed component files and prodrepo setting
	 * 2. Delete UNC modules folder
	 * 
	 */
	
	public void install(InstallerProxy ip)
	    throws InstallException
	    {
	              return;
	    }
	
	public void uninstall(UninstallerProxy up) throws InstallException{
		String SEPARATOR;
		String sPath;
		String sDeployPath;
		String sServerPath;
		String sOSName;
		HashSet oUseBy = null;
		Iterator it = null;
		String sProdCode = new String("UNC");
		boolean bRemove = false;
		
		// `$/$` resolves to the platform path separator, and sPath ends with it, so the deploy and
		// server paths below can be built by plain concatenation.
		SEPARATOR = up.substitute("$/$");
		sPath = up.substitute("$USER_INSTALL_DIR$")+SEPARATOR;
		sDeployPath = sPath + "server"+SEPARATOR+"app"+SEPARATOR+"deploy";
		sServerPath = sPath +"server";
		sOSName = up.substitute("$V_OS_NAME$");		
		
		
		// Later steps keep overwriting this value, so after a normal run it holds the last
		// progress marker rather than SUCCESS.
		up.setVariable("V_UNINSTALL_ERROR","SUCCESS");

		
		ProdRepo oPR = new ProdRepo(sPath);
		try{
		  up.setVariable("V_UNINSTALL_ERROR","PR TRY");
		  oPR.readProductRepository();
		  
	    }catch(Exception e){
	    	  up.setVariable("V_UNINSTALL_ERROR","Uninstall error while reading the product repository");
	          throw new NonfatalInstallException("Uninstall error while reading the product repository");
	   }
		
		// The latest UNC version is needed to unset UNC's in-use mark on shared components.
		String sProdVer = oPR.getProductLatestVersion(sProdCode);
		//get the list of components installed in UNC
		HashSet compNameList = oPR.getComponents();
		Iterator itList = compNameList.iterator();
		
		
		int i = 0;
		while(itList.hasNext()){
          i++;
          bRemove = false;
		  String sCompName = new String(itList.next().toString());
		  String sCompVer = oPR.getComponentLatestVersion(sCompName);
		  oUseBy = oPR.getComponentInuseBy(sCompName, sCompVer);
		  // More than one user means the component is shared, so only UNC's use at this version is
		  // unregistered, and its files and entry are kept.
		  if(oUseBy.size()>1){
          	up.setVariable("V_UNINSTALL_ERROR","size greater than 1");
          	oPR.unsetComponentInuseBy(sCompName, sCompVer, sProdCode, sProdVer);
          	bRemove = false;
          }else{
          	up.setVariable("V_UNINSTALL_ERROR",Integer.toString(oUseBy.size()));
          	it = oUseBy.iterator();
          	// With zero or one user, the component is removed only if that user is "UNC". A single
          	// user that is another product leaves bRemove false. V_INUSEBY ends holding the last
          	// user seen.
          	while(it.hasNext()){
          		String sTmp = new String((String)it.next());
          		if(sProdCode.compareTo(sTmp) == 0){
          			up.setVariable("V_UNINSTALL_ERROR","match");
          			bRemove = true;
          		}
          		up.setVariable("V_INUSEBY",sTmp);
          	}   	
          	up.setVariable("V_UNINSTALL_ERROR","after while");
          }
		  /**
		   * if bRemove is true. then remove component
		   */
		  if(bRemove){
			  try{
		             // delete all component files
				  	 up.setVariable("V_UNINSTALL_ERROR","delete component files");
				     // The component's file names come as one comma-separated string, each
				     // relative to the deploy folder. A null list skips this step, and delete
				     // results are ignored, so missing files are passed over silently.
				     String sCompFileNameList = oPR.getCompFileNames(sCompName);
				     if (sCompFileNameList != null){
				         StringTokenizer stList = new StringTokenizer(sCompFileNameList,",");
				         if (stList.countTokens() > 0){
				             while(stList.hasMoreTokens()){
				                 String sCompFileName = new String(stList.nextToken());
				                 File oUninstallFile = new File(sDeployPath + SEPARATOR + sCompFileName);
				                 oUninstallFile.delete();
				             }
				         }
				     }
				     
				     //delete component modules
				     String sModuleList = oPR.getComponentModules(sCompName, sCompVer);
				     if(sModuleList != null){
				    	 StringTokenizer stList = new StringTokenizer(sModuleList,",");
				    	 if(stList.countTokens() > 0){
				    		 while(stList.hasMoreTokens()){
				    			 String sModDir = new String(stList.nextToken());
				    			 File oUninstallFile = new File(sServerPath+""+SEPARATOR+"modules"+SEPARATOR+sModDir);
				    			 // File.delete only removes empty directories, so the module
				    			 // folder's contents are cleared first.
				    			 deleteDirs(oUninstallFile);
				    			 oUninstallFile.delete();
				    			 /**
				    			  * On REDHAT and SUSE the module's native library has to be deleted too
				    			  */
				    			 if(sOSName.compareTo("REDHAT") == 0 || sOSName.compareTo("SUSE") == 0){
				    				 String sLibName,sAPICode;
					    			 // The library name is built from the first two characters of
					    			 // the module folder name. For example, module "AB01" gives
					    			 // libg1ABiapi.so. A name shorter than two characters throws
					    			 // here, and the catch below turns that into a nonfatal
					    			 // uninstall error.
					    			 sAPICode = sModDir.substring(0,2);
					    			 sLibName = "libg1"+sAPICode+"iapi.so";
					    			 oUninstallFile = new File(sServerPath+""+SEPARATOR+"modules"+SEPARATOR+"lib"+SEPARATOR+sLibName);
					    			 if(oUninstallFile.exists()){
					    				 oUninstallFile.delete();
					    			 }
					    			 
				    			 }
				    			 
				    		 }
				    		 // The lib and modules folders are removed after every module has been
				    		 // handled. Because delete fails on non-empty folders, they survive
				    		 // while other modules remain in them.
				    		 if(sOSName.compareTo("REDHAT") == 0 || sOSName.compareTo("SUSE") == 0){
			    				 File oUninstallFile = new File(sServerPath+""+SEPARATOR+"modules"+SEPARATOR+"lib");
			    				 oUninstallFile.delete();
				    		 }
				    		 File oUninstallFile = new File(sServerPath+""+SEPARATOR+"modules");
				    		 oUninstallFile.delete();
				    	 }
				     }
				     up.setVariable("V_UNINSTALL_ERROR","modules deleted");
			    }catch(Exception e){
			    	  // Any failure stops the whole loop here, so this component's entry and all
			    	  // later components stay in the repository.
			    	  up.setVariable("V_UNINSTALL_ERROR","Uninstall error while deleting component: "+sCompName);
			          throw new NonfatalInstallException("Uninstall error while deleting component: "+sCompName);
			    }
			    
			    //remove component entry from the product repository
			    up.setVariable("V_UNINSTALL_ERROR","delete component entry from PR");
			    // The entry is removed only after its files and modules were deleted without an
			    // exception.
			    oPR.deleteComponent(sCompName);
		  }
		}
		// remove product entry from PR
		oPR.deleteProduct(sProdCode);

		
		//write update to the prodrepo.
		try{
		    // If writing fails, the files deleted above stay deleted even though the repository
		    // step is reported as an error.
		    oPR.writeProductRepository();
		}catch(Exception e){
			  up.setVariable("V_UNINSTALL_ERROR","Uninstall error while updating the product repository");
		      throw new NonfatalInstallException("Uninstall error while updating the product repository");
		}
	}
	
    public String getInstallStatusMessage()
    {
        return "Execute Command";
    }


    public String getUninstallStatusMessage()
    {
        return "Execute Command";
    }
    
    /**
     * Children are deleted depth-first, so each subfolder is empty before its own delete call. The
     * folder passed in is left for the caller to delete. Exceptions are caught and printed here
     * and never reach uninstall, for example when listFiles returns null for a path that is not a
     * directory.
     */
    private void deleteDirs(File oFile) throws Exception{
    	try{
    	    File [] files =  oFile.listFiles();
    	    for(int i=0; i<files.length; i++) {
    	        if(files[i].isDirectory()) {
    	            deleteDirs(files[i]);
    	        }
    	        files[i].delete();
    	    }
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }// end deleteDirs

}
