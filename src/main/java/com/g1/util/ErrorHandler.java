/*
 * Reports an installer error by code. It looks up the message and severity in G1_ErrorCodeMap,
 * records them through the installer's CustomError service, stores the details in exit variables,
 * and then reacts according to the UI mode. The shorter logError overloads fill missing strings
 * with empty ones and delegate to the four-argument version. Only a "Fatal" severity outside
 * console mode stops the installation.
 */
package com.g1.util;

import com.g1.install.util.G1_ErrorCodeMap;
import com.zerog.awt.ZGStandardDialog;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.InstallerProxy;

/**
 * Handles Errors.
 *
 */
public class ErrorHandler
{
    // Method used to log errors with just an error code, no additional information passed on
    public static void logError(InstallerProxy ip, int errorCode )
    {
        String sBlankStr = new String("");
        
        logError( ip, errorCode, sBlankStr, sBlankStr );
    }
    
    // Method used to log errors with an error code and origin string passed
    public static void logError(InstallerProxy ip, int errorCode, String sOriginName )
    {
        String sBlankStr = new String("");
        
        logError( ip, errorCode, sOriginName, sBlankStr );
        
    }
   
    // Method for general error logging call
    public static void logError(InstallerProxy ip, int errorCode, String sOriginName, String sAddErrorMsg )
    {
        CustomError error = (CustomError)ip.getService( CustomError.class );
        String      sErrorMsg;

        // An empty origin selects the code-only message and ignores any additional text; the
        // additional text is used only when both strings are non-empty.
        if (sOriginName.length() == 0)
        {
            sErrorMsg = G1_ErrorCodeMap.getErrorMessage(errorCode);
        }
        else
        {
            if (sAddErrorMsg.length() == 0)
            {
                sErrorMsg = G1_ErrorCodeMap.getErrorMessage(errorCode, sOriginName);            
            }
            else
            {
                sErrorMsg = G1_ErrorCodeMap.getErrorMessage(errorCode, sOriginName, sAddErrorMsg);            
            }
        }

        // Get the severity level and record the message accordingly
        String sSeverity = G1_ErrorCodeMap.getSeverityLevel(errorCode);
        
        // Fatal and Warn are recorded as errors with levels 96 and 98, and Info as a plain
        // message. Any other severity is only described and logged below.
        if( sSeverity.compareTo( "Fatal" ) == 0 )
        {
            error.appendError( sErrorMsg, 96 );
        }
        else if( sSeverity.compareTo( "Warn" ) == 0 )
        {
            error.appendError( sErrorMsg, 98 );
        }
        else if( sSeverity.compareTo( "Info" ) == 0 )
        {
            error.appendMessage( sErrorMsg );
        }
        
        error.setLogDescription( "Error: " + Integer.toString( errorCode ) + ", Severity: " + sSeverity );
        
        error.log();

        String      sUIMode     = ip.substitute("$INSTALLER_UI$");
	    // Spaces become underscores to form the log file name; "My Module", for example, gives
	    // My_Module_InstallLog.log.
	    String      sModuleName = ip.substitute("$V_IU_PROD_NAME$").replace(' ', '_');

        // Set variables for working code on exit
        ip.setVariable("V_SEVERITY", sSeverity);
        ip.setVariable("V_EXIT_CODE", Integer.toString(errorCode));
        ip.setVariable("V_EXIT_ORIGIN", sOriginName);
        ip.setVariable("V_EXIT_ADD_MSG", sAddErrorMsg);
        ip.setVariable("V_EXIT_ERR_MSG", sErrorMsg);

        // Console mode only prints the message and returns, even for a fatal error. In other modes
        // a fatal error shows a dialog listing the log files unless the UI is silent, and the
        // installation is aborted with the error code in both cases.
        if (sUIMode.compareTo("CONSOLE") == 0)
        {
            System.out.println( "Error! " + sErrorMsg );
        }
        else
        {
            if( sSeverity.compareTo( "Fatal" ) == 0 )
            {
                if (sUIMode.compareTo("SILENT") != 0)
                {
                    sErrorMsg += " Installer cannot continue.";
                    sErrorMsg += "\nRefer to the following logs (if available) in the target directory for details:";
                    sErrorMsg += "\nPitney_Bowes_Spectrum_Technology_Platform_Installer_InstallLog.log";
                    sErrorMsg += "\nSpectrum_Technology_Platform_InstallLog.log";
                    sErrorMsg += "\n"+ sModuleName +"_InstallLog.log";
                    sErrorMsg += "\n";
                    sErrorMsg += "\nContact Acme Software Support for assistance.";
                    
                    ZGStandardDialog zgsDialog = new ZGStandardDialog("Fatal Error", sErrorMsg);
                    zgsDialog.setAlertLevel(1);
                    zgsDialog.show();
                }

                ip.abortInstallation(errorCode);
            }
        }
    }

}
