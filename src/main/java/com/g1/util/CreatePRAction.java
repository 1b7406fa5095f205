/*
 * Creates the install folder if needed, builds a product repository in it and writes it with the
 * installer version, the OS bit choice and the install configuration type. A failure while reading
 * settings or creating the repository is logged as code 1005, and a failure while updating or
 * writing it as 1004; either one ends install. On success the standard output and error variables
 * are cleared and the exit code is set to "0".
 */
package com.g1.util;

import com.g1.install.util.ProdRepo;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

public class CreatePRAction extends CustomCodeAction
{
    public void install( InstallerProxy ip ) throws InstallException
    {
        String      sPRPath = new String(ip.substitute("$USER_INSTALL_DIR$")+ ip.substitute("$/$"));
        String      sPRFile = new String(sPRPath + "prodrepo.xml");
        String[]	sProdCode = {"LES", "JVM", "RTS"};

        ProdRepo    oPR = new ProdRepo(sPRPath);

        // These defaults are used when the matching installer variable substitutes to an empty
        // string: "32" bits and the "Standard" configuration.
        String		 	userChoiceOsBit = "32";
        String      	installConfigType = "Standard";
        File    		oPRPath;

        try
        {
            String      sInstallDir = new String(ip.substitute("$USER_INSTALL_DIR$"));

            oPRPath = new File(sInstallDir);
            if (oPRPath.exists() == false)
            {
                oPRPath.mkdirs();
            }
            
            // The variable is substituted up to three times. An empty result keeps the default, so
            // an empty bit choice leaves "32".
            if ((ip.substitute("$V_USER_OS_BIT$") != null) && (ip.substitute("$V_USER_OS_BIT$").length() > 0)) {
            	userChoiceOsBit = ip.substitute("$V_USER_OS_BIT$");
            }
            
            if ((ip.substitute("$V_INSTALL_CONFIG_TYPE$") != null) && (ip.substitute("$V_INSTALL_CONFIG_TYPE$").length() > 0)) {
            	installConfigType = ip.substitute("$V_INSTALL_CONFIG_TYPE$");
            }
            
            oPR.createProductRepository(sInstallDir);
        }
        catch(Exception  e)
        {
            ErrorHandler.logError( ip, 1005, "CreatePRAction");
            return;
        }

        try
        {
            oPR.updateInstallerVersion(ip.substitute("$V_EI_VERSION$"));
            oPR.updateUserChoiceBit(userChoiceOsBit);
            oPR.updateInstallConfigType(installConfigType);
            oPR.writeProductRepository();
        }
        catch(Exception  e)
        {
            ErrorHandler.logError( ip, 1004, "CreatePRAction");
            return;
        }

        ip.setVariable( "V_STD_ERR",  "" );
        ip.setVariable( "V_STD_OUT",  "" );
        ip.setVariable( "V_EXIT_CODE", "0" );
       
    }

    public void uninstall( UninstallerProxy up ) throws InstallException
    {
    }

    public String getInstallStatusMessage()
    {
        return "Execute Command";
    }
    

    public String getUninstallStatusMessage()
    {
        return "Execute Command";
    }

}
