/*
 * Covers the configuration console and panel, the HTML message panel, the error handler, the
 * drive-root rule, the remove-DLL dialog and shared DLL counting, under console, Swing and silent
 * hosts. les writes metadata under tmp giving LES an HTTP port with default 8080, and returns the
 * temp, install and installed-product variables; gslConfig rewrites that file. props names the
 * file the port step edits, and PROPS its starting text. answer clicks from another thread,
 * started first, as showAndWait only returns once the dialog is answered.
 */
package com.g1.util;

import static com.g1.util.IA.*;
import static org.junit.jupiter.api.Assertions.*;

import com.zerog.ia.api.pub.CustomCodeConsoleAction;
import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.HostProxy;
import com.zerog.ia.api.pub.IASys;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.RuleProxy;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Label;
import java.awt.TextField;
import java.awt.Window;
import java.io.File;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigAndScreensTest
{
    @TempDir
    File dir;

    /**
     * The comments and blank line let the test check that only the port line changes.
     */
    static final String PROPS = "# server settings\nspectrum.http.port=8080\n\n# the rest\nother=1\n";

    private String[] les() throws Exception
    {
        write(new File(dir, "tmp/g1metadata.xml"), "<g1metadata><product code='LES' akaname='Spectrum'>"
                + "<config name='httport' displayname='HTTPPort' default='8080'/></product>"
                + "<product code='GSL' akaname='Global Sentry'/></g1metadata>");
        return new String[] {"INSTALLER_TEMP_DIR=" + dir + "/tmp", "USER_INSTALL_DIR=" + dir,
                "V_PROD_CODE_INSTALLED_LIST=GSL,LES"};
    }

    private File props()
    {
        return new File(dir, "server/conf/spectrum-container.properties");
    }

    @Test
    void configConsoleWritesAValidPort() throws Exception
    {
        write(props(), PROPS);
        // abc fails the number check and 80 the over-1024 check, each asking again, so the prompt
        // with its default appears 3 times before 9090 is taken.
        String sOut = console(new IUConfigConsole30(), "abc\n80\n9090\n", les());
        assertTrue(sOut.contains("Error: The port must be a number."), sOut);
        assertTrue(sOut.contains("Error: The port must be greater than 1024."), sOut);
        assertEquals(3, sOut.split("HTTP Port \\(DEFAULT: 8080\\)").length - 1, sOut);
        String sProps = read(props());
        // Checked with endsWith, so only the tail is pinned: comments, blank line and order stay,
        // with 9090 in place of 8080.
        assertTrue(sProps.endsWith("# server settings\nspectrum.http.port=9090\n\n# the rest\nother=1\n"), sProps);
        assertFalse(IASys.previousEnabled);
    }

    @Test
    void configConsoleReportsAMissingPropertiesFile() throws Exception
    {
        // Without the properties file the step records 3006 and prints it with the failure
        // message.
        String sOut = console(new IUConfigConsole30(), "9090\n", les());
        assertEquals("3006", v(CustomCodeConsoleAction.cccp, "V_EXIT_CODE"));
        assertTrue(sOut.contains("The HTTP port could not be changed: Error 3006"), sOut);
    }

    /** GSL, listed before LES, has a configurable value too. */
    private String[] gslConfig(String sLes) throws Exception
    {
        String[] a = les();
        write(new File(dir, "tmp/g1metadata.xml"), "<g1metadata><product code='LES' akaname='Spectrum'>" + sLes
                + "</product><product code='GSL' akaname='Global Sentry'>"
                + "<config name='dbport' displayname='HTTPPort' default='5555'/></product></g1metadata>");
        return a;
    }

    @Test
    void configPanelChangesThePort() throws Exception
    {
        write(props(), PROPS);
        CustomCodePanelProxy ccpp = panelHost(gslConfig("<config name='httport' displayname='HTTPPort' default='8080'/>"));
        IUConfigPanel30 panel = new IUConfigPanel30();
        Frame frame = show(panel);
        // GSL's field comes first, so skip(1) reaches the LES port, which shows its 8080 default.
        TextField port = (TextField) all(panel).stream().filter(c -> c instanceof TextField).skip(1).findFirst().get();
        assertEquals("8080", port.getText());
        assertFalse(button(frame, "Previous").isEnabled());
        // 80 keeps the frame open with the correction message; 9090 closes it, rewrites the port
        // line and sets the four HTTP port variables.
        port.setText("80");
        click(frame, "Next");
        assertTrue(frame.isShowing());
        assertTrue(labels(panel).contains("Correct the values marked and click Next."));
        port.setText("9090");
        click(frame, "Next");
        assertFalse(frame.isShowing());
        assertTrue(read(props()).contains("spectrum.http.port=9090\n"));
        assertEquals("Y", v(ccpp, "V_HTTP_PORT_CHANGED"));
        assertEquals("Y", v(ccpp, "V_HTTP_PORT_CHANGED_SUCCEED"));
        assertEquals("8080", v(ccpp, "V_HTTP_PORT_DEFAULT"));
        assertEquals("9090", v(ccpp, "V_HTTP_PORT_NEW"));

        // With only GSL installed, setupUI returns false.
        panelHost(les()[0], "V_PROD_CODE_INSTALLED_LIST=GSL");
        assertFalse(new IUConfigPanel30().setupUI(CustomCodePanel.customCodePanelProxy));
    }

    @Test
    void configPanelWithoutALesPortLeavesThePropertiesAlone() throws Exception
    {
        write(props(), PROPS);
        // With no LES config entry, Next closes the screen and leaves the file exactly as written.
        panelHost(gslConfig(""));
        Frame frame = show(new IUConfigPanel30());
        click(frame, "Next");
        assertFalse(frame.isShowing());
        assertEquals(PROPS, read(props()));
    }

    private static Button button(Frame f, String sLabel)
    {
        // Throws NoSuchElementException when no button has the label.
        return (Button) all(f).stream().filter(c -> c instanceof Button && ((Button) c).getLabel().equals(sLabel))
                .findFirst().get();
    }

    private static String labels(Component c)
    {
        // Takes text from both AWT Label and Swing JLabel, so the check works whichever the screen
        // uses.
        StringBuilder sb = new StringBuilder();
        for (Component o : all((java.awt.Container) c))
            sb.append(o instanceof Label ? ((Label) o).getText() : o instanceof JLabel ? ((JLabel) o).getText() : "");
        return sb.toString();
    }

    @Test
    void connectorsSelectionShownWithNextDisabled() throws Exception
    {
        // This list makes the validation set V_SAP_ERROR and a title, which the message panel
        // shows as its frame title with Next disabled and Previous enabled; Previous closes it.
        HostProxy host = host("SWING", "CHOSEN_INSTALL_FEATURE_LIST=LES,CS6,GSL,S4H");
        new ValidateConnectorsSelections().install(new InstallerProxy(host));
        assertEquals("Y", v(host, "V_SAP_ERROR"));
        assertEquals("Connectors selection error", v(host, "V_MESSAGE_TITLE"));
        CustomCodePanel.customCodePanelProxy = new CustomCodePanelProxy(host);
        HtmlMessagePanel panel = new HtmlMessagePanel();
        Frame frame = show(panel);
        assertEquals("Connectors selection error", frame.getTitle());
        assertTrue(labels(panel).contains("Only one <b><i>SAP</i></b> connector can be installed."));
        assertFalse(button(frame, "Next").isEnabled());
        assertTrue(button(frame, "Previous").isEnabled());
        click(frame, "Previous");
        assertFalse(frame.isShowing());

        // LES,EC5 passes and leaves no message value.
        InstallerProxy ip = install(new ValidateConnectorsSelections(), "CHOSEN_INSTALL_FEATURE_LIST=LES,EC5");
        assertEquals("N", v(ip, "V_SAP_ERROR"));
        assertNull(v(ip, "V_MESSAGE_VALUE"));
    }

    @Test
    void abortActions() throws Exception
    {
        // Both abort paths set exit code 0, and the console one also turns off Previous.
        assertEquals(Integer.valueOf(0), install(new AbortInstallAction()).getExitCode());
        console(new ErrorHandlerConsole(), "");
        assertEquals(Integer.valueOf(0), CustomCodeConsoleAction.cccp.getExitCode());
        assertFalse(IASys.previousEnabled);
    }

    @Test
    void errorHandlerBySeverityAndMode() throws Exception
    {
        // In silent mode the Fatal code 7001 sets the exit code and the error variables, folds
        // origin and extra text into the message, and shows no dialog.
        InstallerProxy ip = new InstallerProxy(host("SILENT", "V_IU_PROD_NAME=Global Sentry"));
        String sOut = out(() -> ErrorHandler.logError(ip, 7001, "Origin", "gsl.xml"));
        assertEquals(Integer.valueOf(7001), ip.getExitCode());
        assertFalse(sOut.contains("[dialog"), sOut);
        assertEquals("Fatal", v(ip, "V_SEVERITY"));
        assertEquals("7001", v(ip, "V_EXIT_CODE"));
        assertEquals("Origin", v(ip, "V_EXIT_ORIGIN"));
        assertEquals("gsl.xml", v(ip, "V_EXIT_ADD_MSG"));
        assertTrue(v(ip, "V_EXIT_ERR_MSG").contains("Origin") && v(ip, "V_EXIT_ERR_MSG").contains("gsl.xml"));

        InstallerProxy ipSwing = new InstallerProxy(host("SWING", "V_IU_PROD_NAME=Global Sentry"));
        // In Swing mode the message names the log built from the product name with its space
        // turned into an underscore.
        sOut = out(() -> ErrorHandler.logError(ipSwing, 1006));
        assertTrue(sOut.contains("Installer cannot continue.") && sOut.contains("Global_Sentry_InstallLog.log"), sOut);
        assertEquals(Integer.valueOf(1006), ipSwing.getExitCode());

        InstallerProxy ipWarn = new InstallerProxy(host("SWING"));
        // A Warn code leaves the exit code unset.
        out(() -> ErrorHandler.logError(ipWarn, 4007, "ExecIUAction"));
        assertNull(ipWarn.getExitCode());
        assertEquals("Warn", v(ipWarn, "V_SEVERITY"));

        InstallerProxy ipConsole = new InstallerProxy(host("CONSOLE"));
        // In console mode the message is printed after "Error! " and the exit code stays unset.
        sOut = out(() -> ErrorHandler.logError(ipConsole, 7001));
        assertTrue(sOut.contains("Error! " + v(ipConsole, "V_EXIT_ERR_MSG")), sOut);
        assertNull(ipConsole.getExitCode());
    }

    private static boolean rule(String... aVars)
    {
        // Runs DriveRootRule against a Swing host holding the given variables.
        DriveRootRule rule = new DriveRootRule();
        rule.setRuleProxy(new RuleProxy(host("SWING", aVars)));
        return rule.evaluateRule();
    }

    @Test
    void driveRootRule() throws Exception
    {
        String sRoot = File.listRoots()[0].getPath();
        // A drive root gives true with the warning under Swing and false in console mode, and a
        // normal folder gives false.
        assertTrue(out(() -> assertTrue(rule("USER_INSTALL_DIR=" + sRoot))).contains("may not be on the root of a drive"));
        assertFalse(rule("USER_INSTALL_DIR=" + sRoot, "INSTALLER_UI=CONSOLE"));
        assertFalse(rule("USER_INSTALL_DIR=" + dir));
    }

    /**
     * Written by the answering thread so the test can check the dialog's owner afterwards.
     */
    static Window oDialog;

    /** Answers the remove-DLL dialog once it shows. */
    static void answer(String sButton, boolean bRemember)
    {
        new Thread(() -> {
            try
            {
                // Polls up to 400 times at 25 ms, about 10 seconds, for a showing DialogRemoveDLL,
                // then waits 300 ms before setting the remember box and clicking.
                for (int i = 0; i < 400; i++)
                {
                    for (Window w : Window.getWindows())
                        if (w instanceof DialogRemoveDLL && w.isShowing())
                        {
                            Thread.sleep(300);
                            ((Checkbox) all(w).stream().filter(c -> c instanceof Checkbox).findFirst().get())
                                    .setState(bRemember);
                            oDialog = w;
                            click(w, sButton);
                            return;
                        }
                    Thread.sleep(25);
                }
            }
            catch (Exception e)
            {
                // The failure ends only this helper thread; it does not fail the test by itself.
                throw new IllegalStateException(e);
            }
        }).start();
    }

    @Test
    void dialogRemoveDLLAnswers() throws Exception
    {
        // The button and the remember box together pick the answer: Yes or No alone give YES or
        // NO, with the box ticked YESALL or NOALL; after the first return the owner window is no
        // longer displayable.
        answer("Yes", false);
        assertEquals(DialogRemoveDLL.YES, DialogRemoveDLL.showAndWait("a.dll", "/lib"));
        assertFalse(oDialog.getOwner().isDisplayable());
        answer("Yes", true);
        assertEquals(DialogRemoveDLL.YESALL, DialogRemoveDLL.showAndWait("a.dll", "/lib"));
        answer("No", false);
        assertEquals(DialogRemoveDLL.NO, DialogRemoveDLL.showAndWait("a.dll", "/lib"));
        answer("No", true);
        assertEquals(DialogRemoveDLL.NOALL, DialogRemoveDLL.showAndWait("a.dll", "/lib"));
        answer("No", false);
        // The queued No answers the dialog that main opens.
        DialogRemoveDLL.main(new String[0]);
    }

    @Test
    void sharedDLLsCountedInTheRegistry() throws Exception
    {
        // The system property sends registry writes to a file in the JUnit folder.
        System.setProperty("ia.registry.file", new File(dir, "registry.xml").getPath());
        File a = write(new File(dir, "rt/a.dll"), "a");
        File b = write(new File(dir, "rt/b.dll"), "b");
        String sKey = "HKEY_LOCAL_MACHINE\\Software\\Microsoft\\Windows\\CurrentVersion\\SharedDLLs";
        String sRuntime = "V_RUNTIME_DIR=" + dir + "/rt";
        // Each install adds one to the SharedDLLs count of each DLL in V_RUNTIME_DIR; each
        // uninstall takes one off, and at zero drops the value and deletes the files.
        SimpleRegistryManagerPlus srmp = new SimpleRegistryManagerPlus(install(new InstallSharedDLLs(), sRuntime));
        assertEquals(1, srmp.getRegistryKeyValue(sKey, a.getPath()));
        install(new InstallSharedDLLs(), sRuntime);
        assertEquals(2, srmp.getRegistryKeyValue(sKey, b.getPath()));

        uninstall(new InstallSharedDLLs(), sRuntime);
        assertEquals(1, srmp.getRegistryKeyValue(sKey, a.getPath()));
        assertTrue(a.exists());
        uninstall(new InstallSharedDLLs(), sRuntime);
        assertNull(srmp.getRegistryKeyValue(sKey, a.getPath()));
        assertFalse(a.exists() || b.exists());

        // Without V_RUNTIME_DIR, install leaves no count for a.
        install(new InstallSharedDLLs());
        assertFalse(new File(dir, "registry.xml").exists() && srmp.getRegistryKeyValue(sKey, a.getPath()) != null);
    }
}
