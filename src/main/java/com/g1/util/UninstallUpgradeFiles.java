package com.g1.util;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class UninstallUpgradeFiles extends CustomCodeAction
{                                                                   
	public void install(InstallerProxy ip)
	    throws InstallException {
              return;
	}

	public String getInstallStatusMessage(){
	    return "Execute Command";
	}


	public String getUninstallStatusMessage(){
	    return "Execute Command";
	}
	
    /**
     * Deletes the files listed in server/bin/<V_IU_PROD>.txt, one path per line relative to the
     * install directory, then removes directories left empty. Any error is only printed, and the
     * list file is then kept.
     */
    public void uninstall(UninstallerProxy up)
    throws InstallException{
    	String sUninstallFile= null;
    	String SEPARATOR = up.substitute("$/$");
    	String sPath = up.substitute("$USER_INSTALL_DIR$");
    	String sProdCode = up.substitute("$V_IU_PROD$");
    	String sParentFile = null;
    	String sPrevDir = null;
    	String sCurrDir = null;
    	int iRet = 0;
    	String sUninstallList = sPath + SEPARATOR + "server" + SEPARATOR
    							+ "bin" + SEPARATOR + sProdCode + ".txt";
    	
    	//Open the list of files to uninstall
    	try (BufferedReader bfUninstallList = new BufferedReader(new FileReader(sUninstallList))) {
    		//Read all lines of text from the file
    		while((sUninstallFile = bfUninstallList.readLine()) != null){
    			File oUninstallFile = new File(sPath+ SEPARATOR+sUninstallFile);
    			File oParentFile = new File(sPath + SEPARATOR + sUninstallFile);
    			sParentFile = oParentFile.getParent();
    			
    			if (sPrevDir == null){
    				sPrevDir = sParentFile;
    				sCurrDir = sParentFile;
    			}
    			else sCurrDir = sParentFile;
    			
    			// Empty-directory cleanup runs each time the parent changes between consecutive
    			// lines, so a list grouped by directory cleans each group once.
    			if (sPrevDir.compareTo(sCurrDir) != 0){
    				ProcessDir(sPrevDir);
    				sPrevDir = sCurrDir;
    			}
    			if(oUninstallFile.exists()){
    				oUninstallFile.delete();
    			}
    		}
			// Cleans up after the last group; with an empty list sPrevDir is still null and this
			// does nothing.
			ProcessDir(sPrevDir);
			
			// Closed before the delete below so an open handle cannot block it; the later close by
			// try-with-resources has no effect.
			bfUninstallList.close();
			File oUninstallList = new File(sUninstallList);
			if (oUninstallList.exists()){
				oUninstallList.delete();
			}
    	 }
    	 catch (Exception e){
    		//Catch exception if any
    		System.out.println("Error! " + e.getMessage());
    	 }
    }
    
    /**
     * Walks from sParentDir up through every ancestor to the filesystem root, deleting each one
     * that is empty at that moment.
     */
    private static void ProcessDir(String sParentDir){
    	File oParentFile;
    	while (sParentDir != null){
        
        	System.out.println("Parent: " + sParentDir);
        	oParentFile = new File(sParentDir);
       
        	// delete dir only if it is empty
        	File[] files = oParentFile.listFiles();
        	if (files.length == 0) oParentFile.delete();
        
        	// set parent to parent of sParentDir
			sParentDir = oParentFile.getParent();
    	}    	
    }
    
}
