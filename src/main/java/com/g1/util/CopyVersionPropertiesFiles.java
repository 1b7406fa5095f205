/*
 * Copies a version.properties file from a data set's driving and pedestrian folders into every
 * subfolder beneath each of them, at any depth. install works out the data set folder name from
 * installer variables and records it in V_NAME. It then builds the two source folder paths and,
 * for each data type whose selection variable is "1", hands the source file and its folder to
 * CopyFile. CopyFile walks the folder tree and calls CopyToDirectory on each subfolder, which does
 * the byte copy. The uninstall step does nothing.
 */
package com.g1.util;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

 /**
   * This function copies version.properties file into the data folder
   *
   */
public class CopyVersionPropertiesFiles extends CustomCodeAction
{
    public void install( InstallerProxy ip ) throws InstallException
	{
		int		    iDataNum;
		String      featureNumber;
        String      name;
        String      version;
        String      road;
        String      pedestrian;
        File        versionPropsFilePath;
        File        pedVersionPropsFilePath;
        // The count variable picks which chosen-feature variable to read; a count of 2, for
        // example, builds "$CHOSEN_INSTALL_FEATURE_2$". A non-numeric count throws
        // NumberFormatException out of install.
        iDataNum = new Integer( ip.substitute("$V_DATA_INSTALL_CNT$") ).intValue();
        
        featureNumber = "$CHOSEN_INSTALL_FEATURE_" + iDataNum + "$";
        
        name = ip.substitute(featureNumber);
        // This runs outside the try, so a name shorter than four characters throws out of install
        // instead of being caught below.
        name = name.substring(4); // drop the 4-character prefix of the feature name

        version        = ip.substitute("$DATA_VERSION$");
        road           = ip.substitute("$ROAD_DATA_SELECTED$");
        pedestrian     = ip.substitute("$PEDESTRIAN_DATA_SELECTED$");
        ip.setVariable("$V_NAME$", name);
        
        // Paths take the form <install dir><separator>/ERM-<name>/<version>/driving; the
        // pedestrian path differs only in its last folder.
        String versionPropsPath = new String(ip.substitute("$USER_INSTALL_DIR$")+ ip.substitute("$/$") +"/ERM-" + name +"/" + version + "/driving");
        String pedVersionPropsPath = new String(ip.substitute("$USER_INSTALL_DIR$")+ ip.substitute("$/$") +"/ERM-" + name +"/" + version + "/pedestrian");
        versionPropsFilePath = new File(versionPropsPath + "/version.properties"); 
        pedVersionPropsFilePath = new File(pedVersionPropsPath + "/version.properties");
                         
		try {
	    	if( road.equals("1")) {
	            CopyFile(versionPropsFilePath,versionPropsPath);
	        }
	        if( pedestrian.equals("1")) {
	            CopyFile(pedVersionPropsFilePath,pedVersionPropsPath);
	        }   
		}  
		catch( Exception e )
		{ 
		}
	}

	/**
	 * Each subfolder gets its copy before its own subfolders are visited, and the source stays the
	 * top-level file throughout, so every level receives the same bytes. Plain files in dirPath
	 * are skipped, so the source is never copied onto itself.
	 */
	private void CopyFile(File versionPropsFilePath, String dirPath){
                        
        File dir = new File(dirPath);

        File[] files = dir.listFiles();
        
        for(int i=0;i<files.length;i++){
            File file = files[i];
            if (file.isDirectory()){ 
                CopyToDirectory(versionPropsFilePath,file.getPath());
                // recursively call function here for recursive subfolder search
                CopyFile(versionPropsFilePath,file.getPath());              
            }
        }   
        
	}
	
	private void CopyToDirectory(File versionPropsFilePath, String toDir){
		// Only bytesRead bytes are written on each pass because the last read usually fills only
		// part of the buffer. An existing version.properties in toDir is overwritten.
		byte[]  buffer = new byte[4096];  // I/O buffer
	  
        FileInputStream ifStream = null;
        FileOutputStream ofStream = null;
		File toFile = new File(toDir + "/version.properties");
		try {
            ifStream = new FileInputStream(versionPropsFilePath);
            ofStream = new FileOutputStream(toFile); 
    
			int bytesRead;
			while( (bytesRead = ifStream.read(buffer)) != -1 ) {
					ofStream.write(buffer, 0, bytesRead);
				}
			} catch( IOException e ) {
	
			}
        finally {
            if (ifStream != null)
            {
                try { ifStream.close(); } catch (IOException e){}
            }
            if (ofStream != null)
            {
                try { ofStream.close(); } catch (IOException e){}
            }       
        }
	}
	
       public String getInstallStatusMessage()
	{
	     return "Execute Command";
	}
    

	public void uninstall( UninstallerProxy up ) throws InstallException
	{       
	}

	 public String getUninstallStatusMessage()
	{
	        return "Execute Command";
	}
}
