/*
 * Launches an external installer program named by installer variables, passing it the installer
 * locale and an iu.properties file from a temporary folder, and waits for it to finish. Its output
 * and error streams go straight to this process's own streams. The exit value is stored in
 * V_EXIT_CODE, and a positive value or a launch failure is reported through ErrorHandler with a
 * code in the 4000 range. The status message shown while it runs is a product string read during
 * install.
 */
package com.g1.util;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.IOException;
import java.lang.ProcessBuilder.Redirect;

public class ExecIUAction extends CustomCodeAction
{
    /**
     * Set by install and returned by getInstallStatusMessage; it is null until install has run.
     */
    String iuProdString;
            
    public void install( InstallerProxy ip ) throws InstallException
    {
        String      SEPARATOR   = ip.substitute("$/$");
        String      sOS         = ip.substitute("$V_OS_NAME$");
        String      sIUFilename = ip.substitute("$V_IU_FILENAME$");
	String      java_home   = ip.substitute("$JAVA_HOME$");
        iuProdString                = ip.substitute("$V_IU_PROD_S$");
        String      sLocale     = ip.substitute("$INSTALLER_LOCALE$");
    
        try
        {
            Process p;
        
            if (sOS.compareTo("WIN") == 0)
            {
        
                // On Windows the program is started directly, with LAX_VM and the path of java.exe
                // under JAVA_HOME as its first two arguments.
                String[] aExecuteString = { ip.substitute("$UI_SOURCE_PATH_1$") + SEPARATOR + sIUFilename, "LAX_VM", java_home + SEPARATOR + "bin" +SEPARATOR+"java.exe", "-l", sLocale, "-f", ip.substitute("$V_IU_TMP$") + SEPARATOR + "iu.properties" };
                p = new ProcessBuilder(aExecuteString).redirectOutput(Redirect.INHERIT).redirectError(Redirect.INHERIT).start();

            }
            else 
            {
                // Elsewhere the command runs through /bin/sh -c, with each path and the locale in
                // double quotes so that spaces survive word splitting; a folder named "iu tmp",
                // for example, stays one argument.
                String sCmd = "sh " + "\"" + ip.substitute("$UI_SOURCE_PATH_1$") + SEPARATOR +sIUFilename + "\"" + " -l "+ "\"" +sLocale+ "\""+ " -f " + "\"" + ip.substitute("$V_IU_TMP$") + SEPARATOR +"iu.properties" + "\"" ;
                String [] aExecuteString = {"/bin/sh","-c",sCmd};
                System.out.println ("ExecIUAction ==============================");
                System.out.println ("ExecIUAction: Command  : "+sCmd);
                p = new ProcessBuilder(aExecuteString).redirectOutput(Redirect.INHERIT).redirectError(Redirect.INHERIT).start();
            }
     
        p.waitFor(); 
        String exitCode = new Integer(p.exitValue()).toString();                                                                                                                
        // A positive exit value is reported as 4007 with the file name; zero or a negative value
        // is stored as the exit code itself.
        if (p.exitValue()>0) {
            ip.setVariable("V_EXIT_CODE","4007");
            ErrorHandler.logError( ip, 4007, "ExecIUAction", sIUFilename );
        }else
            ip.setVariable("V_EXIT_CODE",exitCode.trim());

        }
        catch (SecurityException e)
        {
            ErrorHandler.logError( ip, 4001, "ExecIUAction", sIUFilename );
            ip.setVariable("V_STD_ERR", e.getMessage());
            ip.setVariable("V_EXIT_CODE","4001");
        }
        catch( IOException e )
        {
            // An IOException passes its own message as the extra text, where the other cases pass
            // the file name.
            ErrorHandler.logError( ip, 4002, "ExecIUAction", e.getMessage() );
            ip.setVariable("V_STD_ERR", e.getMessage());
            ip.setVariable("V_EXIT_CODE","4002");
        }
        catch( Exception e )
        {
            ErrorHandler.logError( ip, 4003, "ExecIUAction", sIUFilename );
            ip.setVariable("V_STD_ERR", e.getMessage());
            ip.setVariable("V_EXIT_CODE","4003");
        }
    }

    public void uninstall( UninstallerProxy up ) throws InstallException
    {
    }
    
    public String getInstallStatusMessage()
    {

		return iuProdString;
    }
    
    public String getUninstallStatusMessage()
    {
        return "My Action";
    }

}
