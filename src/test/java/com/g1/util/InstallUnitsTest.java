/*
 * Tests for the actions that run an installation unit as an external program, and for the action
 * that reads the unit's result file. unit writes a shell script that saves its arguments to
 * args.txt and exits with a chosen code, and returns the variables that point an action at that
 * script; args reads the saved arguments back. Tests compare V_EXIT_CODE, the proxy's exit code
 * and the console text with what each exit code should map to. The scripts need /bin/sh, head and
 * tr, and the class-wide 60-second timeout fails any test whose unit never ends.
 */
package com.g1.util;

import static com.g1.util.IA.*;
import static org.junit.jupiter.api.Assertions.*;

import com.zerog.ia.api.pub.CustomCodeConsoleAction;
import com.zerog.ia.api.pub.InstallerProxy;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

@Timeout(60)
class InstallUnitsTest
{
    @TempDir
    File dir;

    /**
     * An installation unit script, in a folder whose name holds a space, that records its arguments,
     * writes more than a pipe holds and exits with the code given.
     */
    private String[] unit(String sCode, int iExit) throws Exception
    {
        // The script is named iu_<code>.bin, the same name passed back in V_IU_FILENAME.
        String sFile = "iu_" + sCode + ".bin";
        // Each call rewrites the script, and each run overwrites args.txt, so args() sees only the
        // latest run. The script is made executable so the action can start it.
        write(new File(dir, "my src/" + sFile), "#!/bin/sh\necho \"$@\" > " + dir + "/args.txt\nhead -c 70000 /dev/zero | tr \"\\\\0\" x\nexit " + iExit + "\n")
                .setExecutable(true);
        // The expected arguments place iu.properties in tmp under dir, taken from V_IU_TMP.
        // INSTALLER_LOCALE=fr becomes "-l fr".
        return new String[] {"UI_SOURCE_PATH_1=" + dir + "/my src", "V_IU_FILENAME=" + sFile, "V_IU_PROD_S=" + sCode,
                "V_IU_TMP=" + dir + "/tmp", "V_OS_NAME=LINUX", "INSTALLER_LOCALE=fr"};
    }

    private String args() throws Exception
    {
        // trim drops the newline that echo adds.
        return read(new File(dir, "args.txt")).trim();
    }

    @Test
    void readReturnCodeRecordsTheInstalledProduct() throws Exception
    {
        // A g1outprm holding "0" marks success. iu.properties is written only to check that the
        // action deletes it.
        write(new File(dir, "g1outprm"), "0\n");
        write(new File(dir, "iu.properties"), "a=b\n");
        InstallerProxy ip = install(new ReadIUReturnCode(), "V_IU_TMP=" + dir, "V_IU_PROD=GSL", "V_EXIT_CODE=0",
                "V_PROD_CODE_INSTALLED_LIST=LES", "V_AK_LIST=KEY-ONE");
        assertEquals("0", v(ip, "V_IU_RETURN_CODE"));
        // GSL is expected to be appended after the existing LES with a comma.
        assertEquals("LES,GSL", v(ip, "V_PROD_CODE_INSTALLED_LIST"));
        assertEquals("", v(ip, "V_AK_INSTALL_LIST"));
        assertFalse(new File(dir, "iu.properties").exists());
        assertFalse(new File(dir, "g1outprm").exists());
    }

    @Test
    void readReturnCodeErrorPaths() throws Exception
    {
        // A result in "code:text" form is expected to split into V_EXIT_CODE 4007 and
        // V_EXIT_ADD_MSG, and the file is expected to be deleted.
        write(new File(dir, "g1outprm"), "4007:some text");
        InstallerProxy ip = install(new ReadIUReturnCode(), "V_IU_TMP=" + dir, "V_IU_PROD=GSL", "V_EXIT_CODE=0");
        assertEquals("4007", v(ip, "V_EXIT_CODE"));
        assertEquals("some text", v(ip, "V_EXIT_ADD_MSG"));
        assertFalse(new File(dir, "g1outprm").exists());

        // The previous run deleted g1outprm, so these runs find no result file. GSL then expects
        // 4005, and LES expects 4015, which also becomes the proxy's exit code. A unit exit code
        // of -1 expects 4021.
        assertEquals("4005", v(install(new ReadIUReturnCode(), "V_IU_TMP=" + dir, "V_IU_PROD=GSL", "V_EXIT_CODE=0"), "V_EXIT_CODE"));
        ip = install(new ReadIUReturnCode(), "V_IU_TMP=" + dir, "V_IU_PROD=LES", "V_EXIT_CODE=0");
        assertEquals("4015", v(ip, "V_EXIT_CODE"));
        assertEquals(Integer.valueOf(4015), ip.getExitCode());
        assertEquals("4021", v(install(new ReadIUReturnCode(), "V_IU_TMP=" + dir, "V_IU_PROD=GSL", "V_EXIT_CODE=-1"), "V_EXIT_CODE"));
    }

    @Test
    void execIUActionRunsTheUnit() throws Exception
    {
        // A unit that exits 0 gives "0", and the unit receives "-l <locale> -f
        // <tmp>/iu.properties".
        InstallerProxy ip = install(new ExecIUAction(), unit("gsl", 0));
        assertEquals("0", v(ip, "V_EXIT_CODE"));
        assertEquals("-l fr -f " + dir + "/tmp/iu.properties", args());
        // A nonzero exit (3) is expected to give 4007 while leaving the proxy's exit code unset.
        ip = install(new ExecIUAction(), unit("gsl", 3));
        assertEquals("4007", v(ip, "V_EXIT_CODE"));
        assertNull(ip.getExitCode());
        // On WIN the unit is expected to receive LAX_VM and JAVA_HOME's bin/java.exe before the
        // usual arguments.
        ip = install(new ExecIUAction(), concat(unit("gsl", 0), "V_OS_NAME=WIN", "JAVA_HOME=/jre"));
        assertEquals("0", v(ip, "V_EXIT_CODE"));
        assertEquals("LAX_VM /jre/bin/java.exe -l fr -f " + dir + "/tmp/iu.properties", args());
    }

    @Test
    void execLeslieActionRunsTheUnit() throws Exception
    {
        assertEquals("0", v(install(new ExecLeslieAction(), unit("les", 0)), "V_EXIT_CODE"));
        assertEquals("-l fr -f " + dir + "/tmp/iu.properties", args());
        assertEquals("0", v(install(new ExecLeslieAction(), concat(unit("les", 0), "V_OS_NAME=WIN", "JAVA_HOME=/jre")), "V_EXIT_CODE"));
        assertEquals("LAX_VM /jre/bin/java.exe -l fr -f " + dir + "/tmp/iu.properties", args());
        // ExecLeslieAction with code gsl on WIN, with no JAVA_HOME given, is expected to pass no
        // LAX_VM arguments.
        assertEquals("0", v(install(new ExecLeslieAction(), concat(unit("gsl", 0), "V_OS_NAME=WIN")), "V_EXIT_CODE"));
        assertEquals("-l fr -f " + dir + "/tmp/iu.properties", args());
        assertEquals("4007", v(install(new ExecLeslieAction(), unit("gsl", 1)), "V_EXIT_CODE"));
        // For each of these codes, a failing unit is expected to give 4017 and set it as the
        // proxy's exit code, whereas a failing gsl gives 4007.
        for (String sCode : new String[] {"les", "lesdb", "idx", "rnt", "trn"})
        {
            InstallerProxy ip = install(new ExecLeslieAction(), unit(sCode, 1));
            assertEquals("4017", v(ip, "V_EXIT_CODE"), sCode);
            assertEquals(Integer.valueOf(4017), ip.getExitCode());
        }
    }

    @Test
    void execIUConsole() throws Exception
    {
        // Exit code 208 is still expected to be reported as "0". The text shows V_IU_INSTALL_CNT
        // of V_IU_CNT and the product name in English.
        String sOut = console(new ExecIUConsole(), "", concat(unit("gsl", 208), "V_IU_PROD_NAME=Global Sentry",
                "V_IU_INSTALL_CNT=1", "V_IU_CNT=2", "INSTALLER_LOCALE=en"));
        assertEquals("0", v(CustomCodeConsoleAction.cccp, "V_EXIT_CODE"));
        assertTrue(sOut.contains("Installation  1  of  2"), sOut);
        assertTrue(sOut.contains("Executing Global Sentry  installation unit, please wait..."), sOut);
        assertTrue(sOut.contains("Installation unit execution complete."), sOut);
        assertEquals("-l en -f " + dir + "/tmp/iu.properties", args());

        // Without the added variables the locale is fr. Exit code 2 is expected to give 4007 and
        // the unsuccessful message.
        sOut = console(new ExecIUConsole(), "", unit("gsl", 2));
        assertEquals("4007", v(CustomCodeConsoleAction.cccp, "V_EXIT_CODE"));
        assertTrue(sOut.contains("Installation unit execution unsuccessful."), sOut);
    }

    @Test
    void execLeslieConsole() throws Exception
    {
        String sOut = console(new ExecLeslieConsole(), "", unit("les", 0));
        assertEquals("0", v(CustomCodeConsoleAction.cccp, "V_EXIT_CODE"));
        assertTrue(sOut.contains("Installation unit execution complete."), sOut);
        sOut = console(new ExecLeslieConsole(), "", unit("les", 1));
        assertEquals("4017", v(CustomCodeConsoleAction.cccp, "V_EXIT_CODE"));
        // The capitals differ from the message that ExecIUConsole prints.
        assertTrue(sOut.contains("Installation Unit Execution Unsuccessful."), sOut);
        // As in the non-console action, a failing gsl gives 4007 rather than 4017.
        console(new ExecLeslieConsole(), "", unit("gsl", 1));
        assertEquals("4007", v(CustomCodeConsoleAction.cccp, "V_EXIT_CODE"));
    }

    private static String[] concat(String[] a, String... b)
    {
        // copyOf fills the added slots with nulls, and arraycopy then writes b into them.
        String[] c = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }
}
