package com.g1.util;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

import org.apache.regexp.RE;

/**
 * Description: 
 *  The ModifyString class is used to treat the string variable
 *  as a JAVA string object and execute standard String functions
 *  on it.  The out come of each is set to an InstallVar variable
 *  so the returns can be used anywhere in the installation. 
 */
public class ModifyString extends CustomCodeAction {
    public void install(InstallerProxy ip) throws InstallException {
        String path = ip.substitute("$MS_STRING_TO_CONVERT$");
        String searchAndReplace = ip.substitute("$MS_SEARCH_AND_REPLACE$");
        String searchString = ip.substitute("$MS_SEARCH_STRING$");
        String replaceString = ip.substitute("$MS_REPLACE_STRING$");
        System.out.println("\nsearchString: " + searchString);
        System.out.println("\nreplaceString: " + replaceString);
        System.out.println("\npath: " + path);
        // Use String functions
        // Test: trim()
        ip.setVariable("MS_STRING_TRIM", path.trim());

        // Test: toLowerCase()
        ip.setVariable("MS_STRING_LOWERCASE", path.toLowerCase()); 

        // Test: toUpperCase()
        ip.setVariable("MS_STRING_UPPERCASE", path.toUpperCase());

        // Test: length()
        ip.setVariable("MS_STRING_LENGTH", Integer.toString(path.length()));
        
        try {

            // Test: subst with regular expression for backslash
            //       Convert from Windows to database format 
            RE re1 = new RE("\\\\");
            // Each single backslash becomes two, so C:\app becomes C:\\app.
            String str = re1.subst(path, "\\\\");
            ip.setVariable("MS_STRING_DBS", str);

            // Test: subst with regular expression
            //       Convert from Windows to Linux format 
            re1 = new RE("\\\\");
            // Each backslash becomes a forward slash, so C:\app\bin becomes C:/app/bin.
            str = re1.subst(path,  "/");
            ip.setVariable("MS_STRING_FS", str);

            // Test: Use subst to replace the search string in all or only the first location
            RE re = new RE(searchString);
            // The search string is a regular expression, so characters such as . or \ act as
            // pattern syntax. A bad pattern throws before MS_NEW_SAR_STRING is set. Modes other
            // than exactly "all" or "first" leave it unset.
            if (searchAndReplace.equals("all")) 
                ip.setVariable("MS_NEW_SAR_STRING", re.subst(path, replaceString, RE.REPLACE_ALL));
            else if (searchAndReplace.equals("first")) 
                ip.setVariable("MS_NEW_SAR_STRING", re.subst(path, replaceString, RE.REPLACE_FIRSTONLY));
            
        }
        catch(Exception e) {
            // Errors are only printed, and the results set before the failure remain.
            e.printStackTrace();
        }

        // Test: Parse the path for the parent and root directory 
        File f = new File(path);
        // A relative path sets neither MS_PARENT_DIR nor MS_ROOT_DIR.
        if (f.isAbsolute()) {
            
            // Get the parent directory
            ip.setVariable("MS_PARENT_DIR", f.getParent());
            
            // Get the root directory
            File root = f;
            // This walks up to the topmost ancestor, for example /opt/app ends at /.
            while (root.getParentFile() != null)
                root = root.getParentFile();
            ip.setVariable("MS_ROOT_DIR", root);
        }
    }
    public void uninstall(UninstallerProxy up) throws InstallException { }
    public String getUninstallStatusMessage() { return ""; }
    public String getInstallStatusMessage() { return ""; }
}
