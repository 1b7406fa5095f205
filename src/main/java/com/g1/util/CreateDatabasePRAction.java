/*
 * Creates the install folder if it is absent, builds a product repository there and writes it with
 * the installer version recorded. The work runs in two stages: a failure in the first is reported
 * to ErrorHandler as code 1005 and a failure in the second as 1004, and either one ends install at
 * once. Only on success are the standard output and error variables cleared and the exit code set
 * to "0".
 */
package com.g1.util;

import com.g1.install.util.DBProdRepo;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

public class CreateDatabasePRAction extends CustomCodeAction
{
    public void install( InstallerProxy ip ) throws InstallException
    {
        String      sPRPath = new String(ip.substitute("$USER_INSTALL_DIR$")+ ip.substitute("$/$"));
        String      sPRFile = new String(sPRPath + "prodrepo-db.xml");
        DBProdRepo  oPR = new DBProdRepo(sPRPath);

        File    		oPRPath;

        try
        {
            String      sInstallDir = new String(ip.substitute("$USER_INSTALL_DIR$"));

            oPRPath = new File(sInstallDir);
            if (oPRPath.exists() == false)
            {
                oPRPath.mkdirs();
            }

            // The early return on failure means the second stage never runs against a repository
            // that was not created.
            oPR.createProductRepository(sInstallDir);
        }
        catch(Exception  e)
        {
            ErrorHandler.logError( ip, 1005, "CreateDatabasePRAction");
            return;
        }

        try
        {
            oPR.updateInstallerVersion(ip.substitute("$V_EI_VERSION$"));
            oPR.writeProductRepository();
        }
        catch(Exception  e)
        {
            ErrorHandler.logError( ip, 1004, "CreateDatabasePRAction");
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
