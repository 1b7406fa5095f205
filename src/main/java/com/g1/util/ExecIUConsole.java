/*
 * Runs one installation unit's shell script in console mode and reports the outcome through
 * installer variables. executeConsoleAction reads the source directory, script name, temp
 * directory, progress counters and locale from installer variables. It prints a localized progress
 * line, runs the script through /bin/sh -c with its output and error streams going to the
 * installer's own, and blocks until the script ends. A positive exit value other than 208, and
 * each caught exception, maps to an error code whose message and severity come from
 * G1_ErrorCodeMap; that code goes to V_EXIT_CODE and to the CustomError log. getTitle shows the
 * unit's product name.
 */
package com.g1.util;

import com.g1.install.util.G1_ErrorCodeMap;
import com.zerog.ia.api.pub.ConsoleUtils;
import com.zerog.ia.api.pub.CustomCodeConsoleAction;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.PreviousRequestException;

import java.io.IOException;
import java.lang.ProcessBuilder.Redirect;
import java.util.Locale;

/**
 * Executes an IU on UNIX
 *
 */
public class ExecIUConsole extends CustomCodeConsoleAction {

    /**
     * Does no preparation and returns true unconditionally.
     */
    public boolean setup() {
        return true;
    }

    public void executeConsoleAction() throws PreviousRequestException {

        // The CustomError service receives the message, log description and log() call made in
        // each failure branch below.
        CustomError error = (CustomError) cccp.getService(CustomError.class);

        // Retrieve the value of the source directory
        String sSourceDir = cccp.substitute("$UI_SOURCE_PATH_1$");

        // Retrieve the value of the IU variables
        String sIUProd = cccp.substitute("$V_IU_PROD_S$");
        String sIUFilename = cccp.substitute("$V_IU_FILENAME$");
        String sIU = cccp.substitute("$V_IU_PROD_NAME$");
        String sIUTmp = cccp.substitute("$V_IU_TMP$");
        // The install count and total count are only pasted into the progress line as text, never
        // parsed; for the second of five units the line reads "... 2 ... 5".
        String sIUCnt = cccp.substitute("$V_IU_INSTALL_CNT$");
        String sIUTotalCnt = cccp.substitute("$V_IU_CNT$");

        // Retrieve current installer language
        String sLocale = cccp.substitute("$INSTALLER_LOCALE$");

        // Create a ConsoleUtils object to make printing easier and consistent.
        ConsoleUtils cu = (ConsoleUtils) cccp.getService(ConsoleUtils.class);

        // Local variables
        int errorCode = 0;
        String sCmd = null;
        String sErrorMsg = null;
        String sSeverity = null;
        // The locale is built from the raw INSTALLER_LOCALE text as its language part and is used
        // only for the getValue resource lookups.
        Locale locale = new Locale(sLocale);

        // Let folks know what is going on.
        if (!sIUProd.equals("lang")) {
            // The counter line is skipped when the product code is exactly "lang", so such units
            // print only the executing line below.
            cu.wprintln(cccp.getValue("General.PBInstallation", locale)+
                        "  " + sIUCnt + "  "+
                         cccp.getValue("General.PBInstallationOf", locale)+
                         "  "+sIUTotalCnt+"\n");
        }
        cu.wprintln( cccp.getValue("ExecPanel.Executing", locale)+
                     sIU+"  "+
                     cccp.getValue("ExecPanel.InstallationUnitPleaseWait", locale)+
                     "...");


        try {
            // Execute the IU with input parameters in properties file.
            sCmd = new String("sh \"" + sSourceDir + "/" + sIUFilename +
                              "\" -l \"" +  sLocale +
                              "\" -f \"" + sIUTmp + "/iu.properties\"");
            
            // The shell parses the quoted command, which runs the script with a second sh; for
            // source /media/cd, file iu.bin, locale en and temp /tmp/x it is: sh
            // "/media/cd/iu.bin" -l "en" -f "/tmp/x/iu.properties".
            String[] aExecuteString = { "/bin/sh", "-c", sCmd };

            // These trace lines go to standard output, not to the console through cu.
            System.out.println("ExecIUConsole ==============================");
            System.out.println("ExecIUConsole: sSourceDir: "+sSourceDir);
            System.out.println("ExecIUConsole: Product: " + sIUProd);
            System.out.println("ExecIUConsole: Tmp Directory: "+sIUTmp);
            System.out.println("ExecIUConsole: Command  : "+sCmd);

            // Inherited streams mean none of the script's output is captured here; waitFor then
            // blocks with no timeout until the script exits.
            Process p = new ProcessBuilder(aExecuteString).redirectOutput(Redirect.INHERIT).redirectError(Redirect.INHERIT).start();
            p.waitFor();

            // Exit code 208 counts as success
            String exitCode = new Integer(p.exitValue()).toString();
            // Exit value 208 is rewritten to "0" only in this string, which feeds the trace line
            // and V_EXIT_CODE; the test below reads p.exitValue() directly and excludes 208
            // itself.
            if (exitCode.equals("208")) {
                exitCode = "0";
            }

            System.out.println("ExecIUConsole: Exit Code    : "+exitCode);
            System.out.println("=======================================");
            
            // Clear the Standard Output variable
            cccp.setVariable("V_STD_OUT", "");
            
            // Check the return value and update the variables
            if ((p.exitValue() > 0) && ( p.exitValue() != 208)) {
                // Reached only for a positive exit value other than 208; zero, 208 and negative
                // values all take the success branch, where a negative value such as -1 is stored
                // as "-1".
                errorCode = 4007;
                sErrorMsg = G1_ErrorCodeMap.getErrorMessage(errorCode, "ExecIUConsole", sIUFilename);
                sSeverity = G1_ErrorCodeMap.getSeverityLevel(errorCode);
                cccp.setVariable("V_EXIT_CODE", Integer.toString(errorCode));
                cccp.setVariable("V_SEVERITY", G1_ErrorCodeMap.getSeverityLevel(errorCode));                
                error.appendError(sErrorMsg, 96);
                error.setLogDescription("Error: "+Integer.toString(errorCode)+", Severity: "+sSeverity);
                error.log();
                cccp.setVariable("V_EXIT_CODE", Integer.toString(errorCode));
                cu.wprintln(cccp.getValue("ExecPanel.IUnitExecUnsuccessful", locale)+"\n");
                return;
            } else {
                // On this path V_EXIT_CODE holds "0" for exits 0 and 208, and V_SEVERITY is left
                // as it was.
                cccp.setVariable("V_EXIT_CODE", exitCode.trim());
                cu.wprintln( cccp.getValue("ExecPanel.ExecutionComplete", locale)+"\n");
                return;
            }

        } catch (SecurityException e) {
            // A SecurityException from start() maps to 4001; the handling otherwise matches the
            // exit-failure branch.
            errorCode = 4001;
            sErrorMsg = G1_ErrorCodeMap.getErrorMessage(errorCode, "ExecIUConsole", sIUFilename);
            sSeverity = G1_ErrorCodeMap.getSeverityLevel(errorCode);
            cccp.setVariable("V_EXIT_CODE", Integer.toString(errorCode));
            cccp.setVariable("V_SEVERITY", G1_ErrorCodeMap.getSeverityLevel(errorCode));            
            error.appendError(sErrorMsg, 96);
            error.setLogDescription("Error: "+Integer.toString(errorCode)+", Severity: "+sSeverity);
            error.log();
            cccp.setVariable("V_EXIT_CODE", Integer.toString(errorCode));
            cu.wprintln(cccp.getValue("ExecPanel.IUnitExecUnsuccessful", locale)+"\n");
            return;

        } catch (IOException e) {
            // An IOException from start(), for example when /bin/sh cannot be run, maps to 4002.
            errorCode = 4002;
            sErrorMsg = G1_ErrorCodeMap.getErrorMessage(errorCode, "ExecIUConsole", sIUFilename);
            sSeverity = G1_ErrorCodeMap.getSeverityLevel(errorCode);
            cccp.setVariable("V_EXIT_CODE", Integer.toString(errorCode));
            cccp.setVariable("V_SEVERITY", G1_ErrorCodeMap.getSeverityLevel(errorCode));            
            error.appendError(sErrorMsg, 96);
            error.setLogDescription("Error: "+Integer.toString(errorCode)+", Severity: "+sSeverity);
            error.log();
            cccp.setVariable("V_EXIT_CODE", Integer.toString(errorCode));
            cu.wprintln(cccp.getValue("ExecPanel.IUnitExecUnsuccessful", locale)+"\n");
            return;

        } catch (Exception e) {
            // Any other exception, including InterruptedException from waitFor, maps to 4003.
            errorCode = 4003;
            sErrorMsg = G1_ErrorCodeMap.getErrorMessage(errorCode, "ExecIUConsole", sIUFilename);
            sSeverity = G1_ErrorCodeMap.getSeverityLevel(errorCode);
            cccp.setVariable("V_EXIT_CODE", Integer.toString(errorCode));
            cccp.setVariable("V_SEVERITY", G1_ErrorCodeMap.getSeverityLevel(errorCode));            
            error.appendError(sErrorMsg, 96);
            error.setLogDescription("Error: "+Integer.toString(errorCode)+", Severity: "+sSeverity);
            error.log();
            cccp.setVariable("V_EXIT_CODE", Integer.toString(errorCode));
            cu.wprintln(cccp.getValue("ExecPanel.IUnitExecUnsuccessful", locale)+"\n");
            return;

        }

    }

    public String getTitle() {
        // The title is substituted at each call, so it follows the current value of
        // V_IU_PROD_NAME.
        String sIU = cccp.substitute("$V_IU_PROD_NAME$");
        String title = sIU;
        return title;
    }
}
