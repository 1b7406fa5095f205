/*
 * Drives each access key step with keys the licence library refuses (the choice action, the
 * console and file consoles, the Swing panel and the install action) and checks the variables and
 * output each leaves. meta writes a one-product metadata file into the JUnit folder and returns
 * INSTALLER_TEMP_DIR pointing at it, which the console and panel steps are given.
 */
package com.g1.util;

import static com.g1.util.IA.*;
import static org.junit.jupiter.api.Assertions.*;

import com.zerog.ia.api.pub.CustomCodeConsoleAction;
import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.InstallerProxy;

import java.awt.Frame;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The access keys stay behind the licence check: every key is refused. */
class AccessKeysTest
{
    @TempDir
    File dir;

    /**
     * Returns the assignment rather than the file, so it drops straight into the NAME=value
     * varargs of console and panelHost.
     */
    private String meta() throws Exception
    {
        write(new File(dir, "g1metadata.xml"), "<g1metadata><product code='LES' akaname='Spectrum'/></g1metadata>");
        return "INSTALLER_TEMP_DIR=" + dir;
    }

    @Test
    void accessKeyChoice() throws Exception
    {
        // Each option flag set to 1 picks its number; with neither flag set the choice is 3.
        assertEquals("1", v(install(new AccessKeyChoice(), "V_AK_OPTION_1=1"), "V_USERCHOICE_AK"));
        assertEquals("2", v(install(new AccessKeyChoice(), "V_AK_OPTION_2=1"), "V_USERCHOICE_AK"));
        assertEquals("3", v(install(new AccessKeyChoice()), "V_USERCHOICE_AK"));
    }

    @Test
    void consoleRefusesAKeyAndAsksAgain() throws Exception
    {
        String sOut = console(new AccessKeyConsole(), "ABCD-1234\n\n", meta());
        assertTrue(sOut.contains("The access key ABCD-1234 is not valid."), sOut);
        // Splitting on the prompt gives one piece more than there are prompts, so 2 means the key
        // was asked for twice: once for the refused key, then for the empty line that ends entry.
        assertEquals(2, sOut.split("Access Key 1 ").length - 1, sOut);
        assertEquals("0", v(CustomCodeConsoleAction.cccp, "V_AK_CNT"));
        assertEquals("", v(CustomCodeConsoleAction.cccp, "V_AK_LIST"));

        // A temp folder that does not exist stops the console with 2001 before any count is
        // stored.
        console(new AccessKeyConsole(), "\n", "INSTALLER_TEMP_DIR=" + dir + "/none");
        assertEquals("2001", v(CustomCodeConsoleAction.cccp, "V_EXIT_CODE"));
        assertNull(v(CustomCodeConsoleAction.cccp, "V_AK_CNT"));
    }

    @Test
    void fileConsoleListsRefusedKeys() throws Exception
    {
        File keys = write(new File(dir, "keys.txt"), "KEY-ONE\n\nKEY-TWO\n");
        // The missing path is reported and the file path is then accepted; the blank line in the
        // file is not counted, since KEY-TWO is reported as key 2.
        String sOut = console(new AccessKeyFileConsole(), dir + "/missing.txt\n" + keys + "\n2\n", meta(),
                "USER_INSTALL_DIR=" + dir);
        assertTrue(sOut.contains("Error: " + dir + "/missing.txt does not exist."), sOut);
        assertTrue(sOut.contains("Access Key1: KEY-ONE- The access key KEY-ONE is not valid."), sOut);
        assertTrue(sOut.contains("Access Key2: KEY-TWO- The access key KEY-TWO is not valid."), sOut);
        assertTrue(sOut.contains("Not every access key in the file is valid."), sOut);
        assertEquals("1", v(CustomCodeConsoleAction.cccp, "V_AK_INVALID"));
        assertNull(v(CustomCodeConsoleAction.cccp, "V_AK_LIST"));
    }

    @Test
    void panelNamesEachRefusedKey() throws Exception
    {
        CustomCodePanel.customCodePanelProxy = null; // a host may hand the proxy in after it creates the panel
        AccessKeyPanel panel = new AccessKeyPanel();
        panelHost(meta());
        Frame frame = show(panel);
        JTextArea keys = (JTextArea) all(panel).stream().filter(c -> c instanceof JTextArea).findFirst().get();
        keys.setText("KEY-ONE" + System.lineSeparator() + "KEY-TWO");
        // A refused key keeps the panel open with one status line per key; emptying the text lets
        // Next close it with a count of 0.
        click(frame, "Next");
        assertTrue(frame.isShowing());
        String sStatus = all(panel).stream().filter(c -> c instanceof JLabel)
                .map(c -> ((JLabel) c).getText()).reduce("", String::concat);
        assertTrue(sStatus.contains("KEY-ONE: The access key KEY-ONE is not valid."), sStatus);
        assertTrue(sStatus.contains("KEY-TWO: The access key KEY-TWO is not valid."), sStatus);
        assertFalse(sStatus.contains("Valid<BR>"), sStatus);
        assertTrue(sStatus.contains("All access keys must be valid to continue."), sStatus);

        keys.setText("");
        click(frame, "Next");
        assertFalse(frame.isShowing());
        assertEquals("0", v(panel.customCodePanelProxy, "V_AK_CNT"));
    }

    @Test
    void installAccessKeysLogs5003ForRefusedKeys() throws Exception
    {
        // Refused keys in V_AK_LIST make the action set 5003, while an empty list sets no exit
        // code.
        InstallerProxy ip = install(new InstallAccessKeys(), "V_AK_LIST=KEY-ONE,KEY-TWO", "USER_INSTALL_DIR=" + dir);
        assertEquals("5003", v(ip, "V_EXIT_CODE"));
        assertNull(v(install(new InstallAccessKeys(), "V_AK_LIST=", "USER_INSTALL_DIR=" + dir), "V_EXIT_CODE"));
    }
}
