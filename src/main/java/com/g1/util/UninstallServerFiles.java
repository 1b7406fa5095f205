package com.g1.util;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.NonfatalInstallException;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

/**
 * Uninstall action that empties the install directory; install does nothing.
 */
public class UninstallServerFiles extends CustomCodeAction {
	
	
	public void install(InstallerProxy ip)
		    throws InstallException
		    {
		              return;
		    }

		    public String getInstallStatusMessage()
		    {
		        return "Execute Command";
		    }


		    public String getUninstallStatusMessage()
		    {
		        return "Execute Command";
		    }
	      public void uninstall(UninstallerProxy up) throws InstallException {
		      String sPath = null;
		      int iExitCode = 0;
		      sPath = up.substitute("$USER_INSTALL_DIR$");
		      
		      try{
		    	  // delete LES directory
		    	  File oLESDir = new File(sPath);
		    	  // The install directory itself is never removed, only its contents.
		    	  if (oLESDir.exists()) {
		    		  deleteDirs(oLESDir);
		    	  }
		      } catch(Exception e){
		    	  // Any failure while deleting is reported through V_UNINSTALL_ERROR and a
		    	  // NonfatalInstallException.
		    	  iExitCode = 1;
		    	  up.setVariable("V_UNINSTALL_ERROR","Uninstall error while deleting server directory");
		      }  
		      if (iExitCode == 1)
		      {
		          throw new NonfatalInstallException("Uninstall error.");      	  
		      }
		    }// end uninstall
		    
		    // the deleteDirs methods calls itself (deleteDirs) causing
		    // recursion of directories deleting files at
		    // the terminal (lowest) directory, and as the call stack returns
		    // after each call, deletes parent directories.
		    private void deleteDirs(File oServerFile) throws Exception{
		        File [] files =  oServerFile.listFiles();
		        for(int i=0; i<files.length; i++) {
		            if(files[i].isDirectory()) {
		            	// Do not delete Uninstall or java or java64 directories
		            	if (((files[i].toString().endsWith("Uninstall")) ||
		            		(files[i].toString().endsWith("java")) ||
		            		(files[i].toString().endsWith("java64")))) {
		            		continue;
		            	}
		                deleteDirs(files[i]);
		                // Runs after the recursive call because a directory can only be deleted
		                // once it is empty; a directory that holds a kept one stays.
		                files[i].delete();
		            }
		            else {
		                files[i].delete();
		           }
		        }
		    }// end deleteDirs

}
