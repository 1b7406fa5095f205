package com.g1.util;

import com.g1.dcg.util.license.AccessKeyException;
import com.g1.dcg.util.license.AccessKeyInstaller;
import com.g1.install.util.G1InstallMetadata;
import com.g1.install.util.G1_ErrorCodeMap;
import com.zerog.ia.api.pub.ConsoleUtils;
import com.zerog.ia.api.pub.CustomCodeConsoleAction;
import com.zerog.ia.api.pub.CustomError;
import com.zerog.ia.api.pub.PreviousRequestException;

import java.util.ArrayList;
import java.util.Locale;

/**
 * AccessKeyConsole collects user access keys inside an installer in console mode.
 */
public class AccessKeyConsole extends
        CustomCodeConsoleAction
{

    /**
     * Always returns true, so the console action is executed.
     */
    public boolean setup()
    {
        return true;
    }

    /**
     * Prompts for access keys one by one until an empty line is entered,
     * validates each key and stores the accepted keys in installer variables.
     *
     * @throws PreviousRequestException
     */
    public void executeConsoleAction()
            throws PreviousRequestException
    {
        // Looked up before the metadata read so that a read failure can be reported through it.
        CustomError error = (CustomError) cccp.getService(CustomError.class);
        AccessKeyUtil oAKUtil = new AccessKeyUtil();
        int iAKCnt = 0;

        // Create a G1 Object to read metadata file.
        String sInstallDir = cccp.substitute("$INSTALLER_TEMP_DIR$");
        G1InstallMetadata oMeta = new G1InstallMetadata(sInstallDir);
        // Read the Metadata file
        try
        {
            // On a read failure, error 2001 is logged, V_EXIT_CODE and V_SEVERITY are set and the
            // action returns without prompting, so V_AK_CNT and V_AK_LIST are not set here.
            oMeta.readG1Metadata();
        }
        catch (Exception e)
        {
            // This error message is defined in G1_ErrorCodeMap
            int errorCode = 2001;
            String sErrorMsg = G1_ErrorCodeMap.getErrorMessage(errorCode);
            String sSeverity = G1_ErrorCodeMap.getSeverityLevel(errorCode);

            cccp.setVariable("V_EXIT_CODE", Integer.toString(errorCode));
            cccp.setVariable("V_SEVERITY",
                    G1_ErrorCodeMap.getSeverityLevel(errorCode));
            error.appendError(sErrorMsg, 96);
            error.setLogDescription("Error: " + Integer.toString(errorCode)
                    + ", Severity: " + sSeverity);
            error.log();
            return;
        }


        String iaLocale = cccp.substitute("$INSTALLER_LOCALE$");
        Locale locale = new Locale(iaLocale);
        ConsoleUtils cu = (ConsoleUtils) cccp
                .getService(ConsoleUtils.class);
        String sPrompt = cccp.getValue("AccesKeys.ACCESSKEY1", locale);

        cu.wprintln(cccp.getValue("AccesKeys.EnterAccessKey", locale));
        // These start cleared; V_EXIT_CODE stays 0 on every path past the metadata check.
        cccp.setVariable("V_STD_ERR", "");
        cccp.setVariable("V_STD_OUT", "");
        cccp.setVariable("V_EXIT_CODE", "0");
        cccp.setVariable("V_SERVICE_INSTALL", "1");
        int iKeyNum = 1;
        String sKey;
        // Creating installer object and passing locale id in the object
        AccessKeyInstaller oAccessKeyInstaller = new AccessKeyInstaller(locale);

        // iAKCnt only grows from 0, so this loop ends only through the empty-line return or break
        // below.
        while (iAKCnt >= 0)
        {
            // The number shown is the next key's position, e.g. after two accepted keys the prompt
            // ends in " 3".
            String sLine = sPrompt + " " + iKeyNum;
            sKey = cu.promptAndGetValueWithDefaultValue(sLine, "");
            if (sKey.compareTo("") != 0)
            {
                try
                {
                    // buildAccessKey throws for an invalid key before addKey runs, so that key is
                    // not stored or counted and the same number is asked for again.
                    oAccessKeyInstaller.buildAccessKey(sKey);
                    oAKUtil.addKey(sKey);
                    iAKCnt++;
                    iKeyNum++;
                }
                catch (AccessKeyException e)
                {
                    cu.wprintln(e.getMessage());
                }
            }
            else
            {
                // An empty first answer records zero keys and skips the summary.
                if (iAKCnt == 0)
                {
                    cccp.setVariable("V_AK_CNT", "0");
                    cccp.setVariable("V_AK_LIST", "");
                    return;
                }
                // Access keys were already entered, so stop prompting
                break;
            }
        }

        // Get Keys and print it here
        ArrayList alKeys = oAKUtil.getAKeyList();
        cu.wprintln(cccp.getValue("AccesKeys.AccessKeyLoaded", locale));
        iKeyNum = 1;
        // Keys are listed from 1 in the order they were accepted.
        for (int j = 0; j < alKeys.size(); ++j, ++iKeyNum)
        {
            cu.wprintln(cccp.getValue("AccesKeys.AccessKeySmall", locale) + iKeyNum + ": " + alKeys.get(j).toString());
        }

        cu.wprintln("\n");
        cu.enterToContinue();

        if (oAKUtil.getESDFlag())
            cccp.setVariable("V_IS_ESDFLAG_SET", "Y");
        else
            cccp.setVariable("V_IS_ESDFLAG_SET", "N");

        cccp.setVariable("V_AK_CNT", Integer.toString(oAKUtil.getAKeyListCnt()));
        cccp.setVariable("V_AK_LIST", oAKUtil.getIAAKeyList().toString());
    }

    /**
     * Returns the localized title of the console action.
     *
     * @return The title of the console action
     */
    public java.lang.String getTitle()
    {
        String locale = cccp.substitute("$INSTALLER_LOCALE$");
        return cccp.getValue("AccesKeys.AccessConsoleTitile",new Locale(locale));
    }

}
