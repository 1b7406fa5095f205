package com.g1.util;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

import org.apache.regexp.RE;

/**
 * Description: 
 *  The ModifyDBString class is used to test various String functions included
 *  with J2SE.  In addition, it tests the Regular Expression functionality
 *  contained in the org.apache.regexp package.
 *  
 *  The installvar variable $MS_DBSTRING_TO_CONVERT$ is used as the input
 *  of each of the test cases; each result is stored in an InstallVar variable.
 */
public class ModifyDBString extends CustomCodeAction {

    /* (non-Javadoc)
     * @see com.zerog.ia.api.pub.CustomCodeAction#install(com.zerog.ia.api.pub.InstallerProxy)
     */
    public void install(InstallerProxy ip) throws InstallException {
        String path = ip.substitute("$MS_DBSTRING_TO_CONVERT$");
        String searchAndReplace = ip.substitute("$MS_SEARCH_AND_REPLACE$");
        String searchString = ip.substitute("$MS_SEARCH_STRING$");
        String replaceString = ip.substitute("$MS_REPLACE_STRING$");

        System.out.println("\nsearchString: " + searchString);
        System.out.println("\nreplaceString: " + replaceString);
        System.out.println("\npath: " + path);

        // Use String functions
        
        // Test: trim()
        ip.setVariable("MS_DBSTRING_TRIM", path.trim());
        
        // Test: toLowerCase()
        ip.setVariable("MS_DBSTRING_LOWERCASE", path.toLowerCase()); 

        // Test: toUpperCase()
        ip.setVariable("MS_DBSTRING_UPPERCASE", path.toUpperCase());

        // Test: length()
        ip.setVariable("MS_DBSTRING_LENGTH", Integer.toString(path.length()));
        
        try {
            // Test: subst with regular expression for backslash
            //       Convert from Windows to database format 
            RE re1 = new RE("\\\\");
            // The pattern matches a single backslash, and each one is replaced by two, so
            // C:\data\db becomes C:\\data\\db.
            String str = re1.subst(path, "\\\\");
            ip.setVariable("MS_DBSTRING_DBS", str);
            
            // Test: subst with regular expression
            //       Convert from Windows to Linux format 
            re1 = new RE("\\\\");
            // Each backslash becomes a forward slash, so C:\data\db becomes C:/data/db.
            str = re1.subst(path,  "/");
            ip.setVariable("MS_DBSTRING_FS", str);
            
            // Test: Use subst to replace the search string in all or only the first location
            RE re = new RE(searchString);
            // The search string is compiled as a regular expression, so characters such as . or \
            // act as pattern syntax. A bad pattern throws and leaves MS_NEW_SAR_DBSTRING unset.
            // Any mode other than exactly "all" or "first" also leaves it unset.
            if (searchAndReplace.equals("all")) 
                ip.setVariable("MS_NEW_SAR_DBSTRING", 
                        re.subst(path, replaceString, RE.REPLACE_ALL));
            else if (searchAndReplace.equals("first")) 
                ip.setVariable("MS_NEW_SAR_DBSTRING", 
                        re.subst(path, replaceString, RE.REPLACE_FIRSTONLY));
            
        }
        catch(Exception e) {
            // Errors are only printed, and the variables set before the failure keep their values.
            // The path parsing below still runs.
            e.printStackTrace();
        }

        // Test: Parse the path for the parent and root directory 
        File f = new File(path);
        // A relative path sets neither MS_DBPARENT_DIR nor MS_DBROOT_DIR.
        if (f.isAbsolute()) {
            
            // Test: Get the parent directory
            ip.setVariable("MS_DBPARENT_DIR", f.getParent());
            
            // Test: Get the root directory
            File root = f;
            // This walks up to the topmost ancestor, so C:\data\db ends at C:\ on Windows.
            while (root.getParentFile() != null)
                root = root.getParentFile();
            // The File object is passed here, not its string.
            ip.setVariable("MS_DBROOT_DIR", root);
        }
    }

    /* (non-Javadoc)
     * @see com.zerog.ia.api.pub.CustomCodeAction#uninstall(com.zerog.ia.api.pub.UninstallerProxy)
     */
    public void uninstall(UninstallerProxy up) throws InstallException {
    }

    /* (non-Javadoc)
     * @see com.zerog.ia.api.pub.CustomCodeAction#getUninstallStatusMessage()
     */
    public String getUninstallStatusMessage() {
        return "";
    }

    /* (non-Javadoc)
     * @see com.zerog.ia.api.pub.CustomCodeAction#getInstallStatusMessage()
     */
    public String getInstallStatusMessage() {
        return "";
    }

}
