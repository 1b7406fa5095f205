/*
 * Runs one installation unit's script in console mode through /bin/sh -c, waits for it, and
 * records the outcome in installer variables. Input comes from the source directory, script name,
 * temp directory, product code and locale variables; the script receives the locale with -l and
 * the iu.properties file in the temp directory with -f. Exit status and exceptions map to error
 * codes whose message and severity come from G1_ErrorCodeMap. Each failure is logged through the
 * CustomError service, stored in V_EXIT_CODE and V_SEVERITY, and announced on the console. Which
 * code is chosen depends on the product code: les and lesdb get a distinct set, and for exit
 * failures so does jvm.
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
public class ExecLeslieConsole extends CustomCodeConsoleAction {


    /**
     * Does no preparation and returns true unconditionally.
     */
    public boolean setup() {
        return true;
    }

    public void executeConsoleAction() throws PreviousRequestException {

            CustomError error = (CustomError) cccp.getService(CustomError.class);
            String sSourceDir = cccp.substitute("$UI_SOURCE_PATH_1$");
            String sIUProd = cccp.substitute("$V_IU_PROD_S$");
            String sIUFilename = cccp.substitute("$V_IU_FILENAME$");
            String sIUTmp = cccp.substitute("$V_IU_TMP$");

            // Retrieve current installer language
            String sLocale = cccp.substitute("$INSTALLER_LOCALE$");
            // Built from the raw INSTALLER_LOCALE text as its language part, and used only for
            // getValue resource lookups.
            Locale locale = new Locale(sLocale);
            int errorCode = 0;
            String sErrorMsg = null;
            String sSeverity = null;
            String sCmd = null;

            // Create a ConsoleUtils object to make printing easier and consistent.
            ConsoleUtils cu = (ConsoleUtils) cccp.getService(ConsoleUtils.class);

            try {
                // Environment entries for Java Home
                String cmd1 = new String("PATH=\"" + cccp.substitute("$JAVA_HOME$")+ "/bin\"");
                String cmd2 = new String("JAVA_HOME=\""+ cccp.substitute("$JAVA_HOME$") + "\"");
                String[] aEnv = {cmd1, cmd2};

                // Execute the command.
                //   -l LANG var
                //   -f properties file
                sCmd = new String("sh \"" + sSourceDir + "/" + sIUFilename + "\" -l \"" +  sLocale + "\" -f \""
                        + sIUTmp + "/iu.properties\"");

                // For source /media/cd, file iu.bin, locale en and temp /tmp/x the shell runs: sh
                // "/media/cd/iu.bin" -l "en" -f "/tmp/x/iu.properties".
                String[] aExecuteString = { "/bin/sh", "-c", sCmd };

                System.out.println("ExecLeslieConsole ==============================");
                System.out.println("ExecLeslieConsole: sSourceDir: "+sSourceDir);
                System.out.println("ExecLeslieConsole: Product: " + sIUProd);
                System.out.println("ExecLeslieConsole: Tmp Directory: "+sIUTmp);
                System.out.println("ExecLeslieConsole: Command  : "+sCmd);

                // Both streams are inherited, so no output is captured here, and waitFor blocks
                // with no timeout.
                Process p = new ProcessBuilder(aExecuteString).redirectOutput(Redirect.INHERIT).redirectError(Redirect.INHERIT).start();
                p.waitFor();

                String exitCode = new Integer(p.exitValue()).toString();
                
                System.out.println("ExecLeslieConsole: Exit Code    : "+exitCode);
                System.out.println("=======================================");

                // V_EXIT_CODE first gets the raw exit value; unlike ExecIUConsole, 208 gets no
                // special case here and counts as a failure.
                cccp.setVariable("V_EXIT_CODE", exitCode.trim());

                // Check the return value and update the variables
                if(p.exitValue() > 0) {
                    // Set the Errorcode
                    if((sIUProd.compareTo("les") != 0) && (sIUProd.compareTo("jvm") != 0)
                            && (sIUProd.compareTo("lesdb") != 0)) {
                        // Positive exit: les, jvm and lesdb give 4017, and any other product gives
                        // 4007; for example, product jvm exiting with 1 leaves V_EXIT_CODE at
                        // "4017".
                        errorCode = 4007;
                    } else {
                        errorCode = 4017;
                    }
                    // Get the error message
                    sErrorMsg = G1_ErrorCodeMap.getErrorMessage(errorCode, sIUFilename);
                    sSeverity = G1_ErrorCodeMap.getSeverityLevel(errorCode);
                    cccp.setVariable("V_EXIT_CODE", Integer.toString(errorCode));
                    cccp.setVariable("V_SEVERITY", G1_ErrorCodeMap.getSeverityLevel(errorCode));
                    error.appendError(sErrorMsg, 96);
                    error.setLogDescription("Error: "+Integer.toString(errorCode)+", Severity: "+sSeverity);
                    error.log();
                    // Each failure branch also stores the message text under the name
                    // "$V_EXIT_ERR_MSG$" before setting V_EXIT_CODE again.
                    cccp.setVariable("$V_EXIT_ERR_MSG$", sErrorMsg);
                    cccp.setVariable("V_EXIT_CODE", Integer.toString(errorCode));
                    // This failure line is fixed English text, while the exception handlers print
                    // the localized ExecPanel.IUnitExecUnsuccessful string.
                    cu.wprintln("Installation Unit Execution Unsuccessful.\n");
                    return;
                 } else {
                    // Zero and negative exit values both land here, so V_EXIT_CODE keeps the raw
                    // value and V_SEVERITY is not touched.
                    cccp.setVariable("V_EXIT_CODE", exitCode.trim());
                    cu.wprintln(cccp.getValue("ExecPanel.ExecutionComplete", locale)+"\n");
                    return;
                 }

            } catch (SecurityException e) {
                // Security exception occurred
                if((sIUProd.compareTo("les") != 0) && (sIUProd.compareTo("lesdb") != 0))   {
                    // SecurityException from start(): les and lesdb give 4011, and every other
                    // product, jvm included, gives 4001.
                    errorCode = 4001;
                } else {
                   errorCode = 4011;
                }
                sErrorMsg = G1_ErrorCodeMap.getErrorMessage(errorCode, "ExecLeslieConsole", sIUFilename);
                sSeverity = G1_ErrorCodeMap.getSeverityLevel(errorCode);
                cccp.setVariable("V_EXIT_CODE", Integer.toString(errorCode));
                cccp.setVariable("V_SEVERITY", G1_ErrorCodeMap.getSeverityLevel(errorCode));
                error.appendError(sErrorMsg, 96);
                error.setLogDescription("Error: "+Integer.toString(errorCode)+", Severity: "+sSeverity);
                error.log();
                cccp.setVariable("$V_EXIT_ERR_MSG$", sErrorMsg);
                cccp.setVariable("V_EXIT_CODE", Integer.toString(errorCode));
                cu.wprintln(cccp.getValue("ExecPanel.IUnitExecUnsuccessful", locale)+"\n");
                return;

            } catch (IOException e) {
                // No executable file found
                if((sIUProd.compareTo("les") != 0) && (sIUProd.compareTo("lesdb") != 0)) {
                    // IOException from start(): les and lesdb give 4012, and all other products
                    // give 4002.
                    errorCode = 4002;
                } else {
                    errorCode = 4012;
                }
                sErrorMsg = G1_ErrorCodeMap.getErrorMessage(errorCode, "ExecLeslieConsole", sIUFilename);
                sSeverity = G1_ErrorCodeMap.getSeverityLevel(errorCode);
                cccp.setVariable("V_EXIT_CODE", Integer.toString(errorCode));
                cccp.setVariable("V_SEVERITY", G1_ErrorCodeMap.getSeverityLevel(errorCode));
                error.appendError(sErrorMsg, 96);
                error.setLogDescription("Error: "+Integer.toString(errorCode)+", Severity: "+sSeverity);
                error.log();
                cccp.setVariable("$V_EXIT_ERR_MSG$", sErrorMsg);
                cccp.setVariable("V_EXIT_CODE", Integer.toString(errorCode));
                cu.wprintln(cccp.getValue("ExecPanel.IUnitExecUnsuccessful", locale)+"\n");
                return;

            } catch (Exception e) {
                // Generic exception occurred
                if(sIUProd.compareTo("les") == 0) {
                    // Any other exception, including InterruptedException from waitFor: only les
                    // gives 4013, while lesdb and jvm get 4003.
                    errorCode = 4013;
                } else {
                    errorCode = 4003;
                }
                sErrorMsg = G1_ErrorCodeMap.getErrorMessage(errorCode, "ExecLeslieConsole", sIUFilename);
                sSeverity = G1_ErrorCodeMap.getSeverityLevel(errorCode);
                cccp.setVariable("V_EXIT_CODE", Integer.toString(errorCode));
                cccp.setVariable("V_SEVERITY", G1_ErrorCodeMap.getSeverityLevel(errorCode));
                error.appendError(sErrorMsg, 96);
                error.setLogDescription("Error: "+Integer.toString(errorCode)+", Severity: "+sSeverity);
                error.log();
                cccp.setVariable("$V_EXIT_ERR_MSG$", sErrorMsg);
                cccp.setVariable("V_EXIT_CODE", Integer.toString(errorCode));
                cu.wprintln(cccp.getValue("ExecPanel.IUnitExecUnsuccessful", locale)+"\n");
                return;

            }

        }

        /**
         * Returns the title of the panel used for identification.
         *
         * @return The title of the panel.
         */
        public String getTitle() {
            // Substituted at each call, so the title follows the current V_IU_PROD_NAME.
            String sIU = cccp.substitute("$V_IU_PROD_NAME$");
            String title = sIU;
            return title;
        }

}
