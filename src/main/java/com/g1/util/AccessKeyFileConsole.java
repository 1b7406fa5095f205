/*
 * Console-mode installer step that asks for the path of an access key file, checks every key in
 * it, and publishes the accepted keys to installer variables. executeConsoleAction first loads the
 * install metadata from the temp directory and stops with error 2001 if that fails, then prompts
 * repeatedly until an existing file is given. ValidateFile parses the file, builds each key to
 * report it valid or not, and fills the AccessKeyUtil only when no key fails. The caller then
 * reads the ESD flag, count and list from that util; after a rejected file the user may reload or
 * return, and returning sets V_AK_INVALID.
 */
package com.g1.util;

import com.g1.dcg.util.license.AccessKey;
import com.g1.dcg.util.license.AccessKeyException;
import com.g1.dcg.util.license.AccessKeyInstaller;
import com.g1.install.util.G1InstallMetadata;
import com.g1.install.util.G1_ErrorCodeMap;
import com.zerog.ia.api.pub.ConsoleUtils;
import com.zerog.ia.api.pub.CustomCodeConsoleAction;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.PreviousRequestException;

import java.io.File;
import java.util.Locale;

/**
 * AccessKeyFileConsole reads user access keys from a file inside an installer in console mode.
 */
public class AccessKeyFileConsole extends
        CustomCodeConsoleAction {
    /**
     * Replaced on each executeConsoleAction call and used only to check that the metadata can be
     * read.
     */
    G1InstallMetadata oMeta;

    /**
     * Always returns true, so the console action is executed.
     */
    public boolean setup() {
        return true;
    }

    /**
     * Prompts for an access key file, validates the keys in it and stores
     * the accepted keys in installer variables.
     *
     * @throws PreviousRequestException
     */
    public void executeConsoleAction()
            throws PreviousRequestException {
        CustomError error = (CustomError) cccp.getService(CustomError.class);
        String sSlash = cccp.substitute("$/$");
        String iaLocale = cccp.substitute("$INSTALLER_LOCALE$");
        // The substituted locale string is used whole as the language code for every localized
        // prompt and message below.
        Locale locale = new Locale(iaLocale);
        String sPrompt = cccp.getValue("ConfigPanel.AccessKeysFullPath", locale);
        String sInstallDir = cccp.substitute("$INSTALLER_TEMP_DIR$");
        String sAKDir = cccp.substitute("$USER_INSTALL_DIR$");
        oMeta = new G1InstallMetadata(sInstallDir);

        try {
            // A metadata read failure ends the action before any prompt is shown, leaving
            // V_EXIT_CODE and V_SEVERITY set to the error values instead of the reset values
            // below.
            oMeta.readG1Metadata();
        } catch (Exception e) {
            // This error message is defined in G1_ErrorCodeMap
            int errorCode = 2001;
            String sErrorMsg = G1_ErrorCodeMap.getErrorMessage(errorCode);
            String sSeverity = G1_ErrorCodeMap.getSeverityLevel(errorCode);

            cccp.setVariable("V_EXIT_CODE", Integer.toString(errorCode));
            cccp.setVariable("V_SEVERITY", G1_ErrorCodeMap.getSeverityLevel(errorCode));
            error.appendError(sErrorMsg, 96);
            error.setLogDescription("Error: " + Integer.toString(errorCode) + ", Severity: " + sSeverity);
            error.log();
            return;
        }

        ConsoleUtils cu = (ConsoleUtils) cccp
                .getService(ConsoleUtils.class);

        // Reset the shared result variables before prompting, so a run that gets past the metadata
        // check reports exit code 0.
        cccp.setVariable("V_STD_ERR", "");
        cccp.setVariable("V_STD_OUT", "");
        cccp.setVariable("V_EXIT_CODE", "0");
        cccp.setVariable("V_SERVICE_INSTALL", "1");
        // The suggested file is accesskeys.txt in the install directory, joined with the platform
        // separator taken from $/$.
        String sDefaultFilename = sAKDir + sSlash + "accesskeys.txt";

        // Loops until a file exists and is either accepted or abandoned; a missing path prints an
        // error and prompts again.
        while (true) {
            String sAKFilename = cu.promptAndGetValueWithDefaultValue(sPrompt, sDefaultFilename);

            cu.wprintln(" ");
            File oAKFile = new File(sAKFilename);

            if (oAKFile.exists()) {
                // Remember the entered path so a reload offers the same file as the default.
                sDefaultFilename = sAKFilename;
                // A fresh util on each attempt keeps keys from an earlier rejected file out of the
                // results.
                AccessKeyUtil oAKUtil = new AccessKeyUtil();

                if (ValidateFile(oAKFile, oAKUtil, cu, locale)) {
                    cu.wprintln(cccp.getValue("ConfigPanel.AccessKeysLoaded", locale));

                    if (oAKUtil.getESDFlag())
                        cccp.setVariable("V_IS_ESDFLAG_SET", "Y");
                    else
                        cccp.setVariable("V_IS_ESDFLAG_SET", "N");

                    // Count and list come from the util that ValidateFile filled, so they hold
                    // only the keys of a fully valid file.
                    cccp.setVariable("V_AK_CNT", Integer.toString(oAKUtil.getAKeyListCnt()));
                    cccp.setVariable("V_AK_LIST", oAKUtil.getIAAKeyList().toString());
                    cu.enterToContinue();
                } else {
                    cu.wprintln(cccp.getValue("ConfigPanel.AccessKeysValidation", locale));
                    cu.wprintln(cccp.getValue("ConfigPanel.AccessKeysMsg", locale));
                    String sCPrompt = cccp.getValue("General.InstallEnterNumber", locale);
                    String[] aChoices = {cccp.getValue("ConfigPanel.AccessKeysReload", locale),
                            cccp.getValue("ConfigPanel.AccessKeysReturn", locale)};
                    int iChoice = cu.createChoiceListAndGetValue(sCPrompt, aChoices, 0);
                    cu.wprintln(" ");

                    // Choice 0 (reload) prompts again; any other choice marks the keys invalid and
                    // leaves the loop.
                    if (iChoice == 0) {
                        continue;
                    }

                    cccp.setVariable("V_AK_INVALID", "1");
                }

                break;
            } else {
                cu.wprintln(cccp.getValue("ConfigPanel.Error", locale) + sAKFilename + cccp.getValue("ConfigPanel.DoesNotExist", locale));
            }
        }
    }

    /**
     * Returns true only when the file parses, holds at least one key and every key builds; for
     * example, three keys with one failing prints all three lines and returns false, adding
     * nothing to oAKUtil.
     */
    private boolean ValidateFile(File oAKFile, AccessKeyUtil oAKUtil, ConsoleUtils cu, Locale locale) {
        AccessKey[] accessKeys;
        // Creating installer object and passing locale id in the object
        AccessKeyInstaller oAccessKeyInstaller = new AccessKeyInstaller(locale);

        String[] accessKeyStrings;

        try {
            // Any parse exception, not only AccessKeyException, is reported as a read error and
            // rejects the file.
            accessKeyStrings = oAccessKeyInstaller.parseAccessKeys(oAKFile);
        } catch (Exception e) {

            cu.wprintln(cccp.getValue("ConfigPanel.AccessKeysReadErr", locale));

            return false;
        }


        accessKeys = new AccessKey[accessKeyStrings.length];

        int iErrorCount = 0;

        // A file that parses to zero keys is rejected without listing anything.
        if (accessKeys.length == 0) {
            cu.wprintln(cccp.getValue("ConfigPanel.AccessKeysFileInvalid", locale));

            return false;
        }

        cu.wprintln(cccp.getValue("ConfigPanel.AccessKeysLIST", locale));
        cu.wprintln("================");

        // Each key is shown numbered from 1 with either the valid text or the exception message;
        // failures are counted rather than stopping the loop.
        for (int i = 0; i < accessKeys.length; ++i) {
            try {
                accessKeys[i] = oAccessKeyInstaller.buildAccessKey(accessKeyStrings[i]);
                cu.wprintln(cccp.getValue("AccesKeys.ACCESSKEY1", locale) + Integer.toString(i + 1) + ": " + accessKeyStrings[i] + "- " + cccp.getValue("AccesKeys.Valid", locale));
            } catch (AccessKeyException e) {

                cu.wprintln(cccp.getValue("AccesKeys.ACCESSKEY1", locale) + Integer.toString(i + 1) + ": " + accessKeyStrings[i] + "- " + e.getMessage());
                iErrorCount++;
            }
        }

        cu.wprintln("================");

        if (iErrorCount == 0) {
            // Keys are added only after every one has built, so a partly valid file contributes
            // none.
            for (int j = 0; j < accessKeys.length; ++j)
                oAKUtil.addKey(accessKeyStrings[j]);

            return true;
        }

        return false;
    }

    /**
     * Returns the localized title of the console action.
     *
     * @return The title of the console action
     */
    public java.lang.String getTitle() {
        // The locale is read on each call, so the title follows the current installer locale; it
        // is also echoed to standard output.
        String locale = cccp.substitute("$INSTALLER_LOCALE$");
        System.out.println("the locale here is :: "+locale );
        return cccp.getValue("AccesKeys.FileEntry",new Locale(locale));
    }
}
