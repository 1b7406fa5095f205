/*
 * Rolls an installation back to a backup kept under the install directory. install moves the live
 * server directory and prodrepo.xml aside with a .err suffix and deletes Uninstall_LES, then
 * renames the backed-up server, prodrepo.xml and Uninstall_LES into place and removes the backup
 * directory. Results go through installer variables, not exceptions: V_EXIT_CODE starts as "0",
 * and the first failing step sets "5013" with a message in V_EXIT_MSG and stops, leaving earlier
 * steps done.
 */
package com.g1.util;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

public class RestoreServerAction extends CustomCodeAction {

    /**
     * Makes install act only once per instance; a second call returns at once, even if the first
     * stopped on an error.
     */
    private boolean isLoaded = false;

    public RestoreServerAction() {
    }

    // Installer Method: getInstallStatusMessage  
    public String getInstallStatusMessage() {
        return "Execute Command";
    }

    // Uninstaller Method: getUninstallStatusMessage  
    public String getUninstallStatusMessage() {
        return "Execute Command";
    }

    // Installer Method: install  
    public void install(InstallerProxy ip) throws InstallException {

        if(isLoaded) {
          return;
        } else {
          isLoaded = true;
        }

        String SEPARATOR = ip.substitute("$/$");
        String sPath = ip.substitute("$USER_INSTALL_DIR$");
        String sBackupDir = ip.substitute("$V_BACKUP_DIR$");
        // The backup path is $V_BACKUP_DIR$ relative to the install directory, e.g. install dir
        // /opt/app, backup bak and separator / give /opt/app/bak.
        String backupArea = sPath + SEPARATOR + sBackupDir;
        // Reset before any step so a clean run leaves code 0 and an empty message.
        ip.setVariable("V_EXIT_CODE","0");
        ip.setVariable("V_EXIT_MSG","");

        // rename server dir as .err if server dir exists
        String sourceName = sPath + SEPARATOR + "server";
        File serverDir = new File(sourceName);
        if(serverDir.exists()) {
          if (!serverDir.renameTo(new File(sourceName + ".err"))) {
            ip.setVariable("V_EXIT_CODE","5013");
            ip.setVariable("V_EXIT_MSG","Cannot rename server directory.");
            return;
          }
        } else {
            System.out.println("Server directory does not exist.");
        }

        // rename prodrepo.xml as .err if file exists
        sourceName = sPath + SEPARATOR + "prodrepo.xml";
        File fProdRepo = new File(sourceName);
        if(fProdRepo.exists()) {
          if (!fProdRepo.renameTo(new File(sourceName + ".err"))) {
            ip.setVariable("V_EXIT_CODE","5013");
            ip.setVariable("V_EXIT_MSG","Cannot rename prodrepo.xml file.");
            return;
          }
        } else {
          System.out.println("File prodrepo.xml does not exist.");
        }

        // delete the Uninstall_LES dir if it exists
        sourceName = sPath + SEPARATOR + "Uninstall" + SEPARATOR + "Uninstall_LES";
        File uninstallDir = new File(sourceName);
        try {
          if (uninstallDir.exists()) {
            // Children go first because File.delete removes a directory only when it is empty.
            deleteDirs(uninstallDir);
            uninstallDir.delete();
          }
        } catch(Exception e){
          ip.setVariable("V_EXIT_CODE","5013");
          ip.setVariable("V_EXIT_MSG","Cannot delete Uninstall_LES directory");
          return;
        }

        // restore backup server dir (error out if can't rename server dir)
        sourceName = backupArea + SEPARATOR + "server";
        String destinationName = sPath + SEPARATOR + "server";
        try {
          // The live server directory was moved aside above, so the rename has a free target; a
          // missing backup also counts as a failure.
          restoreBackup(sourceName,destinationName);
        } catch (Exception e) {
          ip.setVariable("V_EXIT_CODE","5013");
          ip.setVariable("V_EXIT_MSG",e.getMessage());
          return;
        }

        // restore backup prodrepo.xml (error out if can't rename prodrepo.xml)
        sourceName = backupArea + SEPARATOR + "prodrepo.xml";
        destinationName = sPath + SEPARATOR + "prodrepo.xml";
        try {
          restoreBackup(sourceName,destinationName);
        } catch (Exception e) {
          ip.setVariable("V_EXIT_CODE","5013");
          ip.setVariable("V_EXIT_MSG",e.getMessage());
          return;
        }

        // restore backup uninstall_les dir (error out if can't rename uninstall_les dir)
        sourceName = backupArea + SEPARATOR + "Uninstall_LES";
        destinationName = sPath + SEPARATOR + "Uninstall" + SEPARATOR + "Uninstall_LES";
        try {
          restoreBackup(sourceName,destinationName);
        } catch (Exception e) {
          ip.setVariable("V_EXIT_CODE","5013");
          ip.setVariable("V_EXIT_MSG",e.getMessage());
          return;
        }

        // delete backup dir
        File backupDir = new File(backupArea);
        // Succeeds only if the backup directory is now empty; the result is not checked.
        if(backupDir.exists()) {
          backupDir.delete();
        }
    }

    /**
     * Moves one file or directory by renaming it, throwing an Exception naming the source when it
     * is missing or the rename fails; install copies that message into V_EXIT_MSG.
     */
    private void restoreBackup( String sourceName,
                String destinationName
                ) throws Exception {

        File sourceFile = new File(sourceName);
        if (sourceFile.exists()) {
          if (!sourceFile.renameTo(new File(destinationName))) {
            throw new Exception("Cannot rename " + sourceFile.getName() + ".");
          }
        } else {
          throw new Exception(sourceFile.getName()  + " does not exist.");
        }
    }

    /**
     * Depth-first removal of everything below oFile, leaving oFile itself to the caller; listFiles
     * returns null for a non-directory, and the resulting exception reaches the caller's catch.
     */
    private void deleteDirs(File oFile) throws Exception {
      File[] files = oFile.listFiles();
      for ( File file : files ) {
        if ( file.isDirectory() ) deleteDirs(file);
        file.delete();
      }
    }

    // Uninstaller Method: uninstall  
    public void uninstall(UninstallerProxy up) throws InstallException {

    }
}
