/*
 * Test helpers that run custom installer actions and panels without a real installer. host builds
 * a HostProxy from "NAME=value" strings, and install, uninstall, console and panelHost wrap it in
 * the proxy that each kind of action expects; v reads a variable back as text. console and
 * panelHost store their proxy in static fields of the API classes, and console and out replace
 * System.in and System.out, so two such runs at once would share that state. repo and pr build a
 * product repository through the same actions that the tests check, then reload it from disk.
 */
package com.g1.util;

import com.g1.install.util.ProdRepo;
import com.zerog.ia.CustomCodeRunner;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomCodeConsoleAction;
import com.zerog.ia.api.pub.CustomCodeConsoleProxy;
import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.HostProxy;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;

/**
 * Starts custom code as the host does, each run on a new variable store.
 */
final class IA
{
    /**
     * Splits each entry at its first '=', so a value may itself contain '='; for example, "A=x=y"
     * sets A to "x=y". An entry with no '=' makes indexOf return -1, and substring then throws
     * StringIndexOutOfBoundsException.
     */
    static HostProxy host(String sUI, String... aVars)
    {
        HostProxy host = new HostProxy(sUI);
        for (String s : aVars)
            host.setVariable(s.substring(0, s.indexOf('=')), s.substring(s.indexOf('=') + 1));
        return host;
    }

    static InstallerProxy install(CustomCodeAction action, String... aVars) throws InstallException
    {
        // The action runs on the calling thread, and any InstallException it throws reaches the
        // test.
        InstallerProxy ip = new InstallerProxy(host("SILENT", aVars));
        action.install(ip);
        return ip;
    }

    static UninstallerProxy uninstall(CustomCodeAction action, String... aVars) throws InstallException
    {
        UninstallerProxy up = new UninstallerProxy(host("SILENT", aVars));
        action.uninstall(up);
        return up;
    }

    /** Runs a console action on the given input; returns what it printed. */
    static String console(CustomCodeConsoleAction action, String sInput, String... aVars) throws Exception
    {
        // The input is replaced before the proxy is made, so the action's reads come from sInput.
        // System.in is not put back afterward.
        System.setIn(new ByteArrayInputStream(sInput.getBytes()));
        // This is a static field, so later assertions read the same proxy through
        // CustomCodeConsoleAction.cccp.
        CustomCodeConsoleAction.cccp = new CustomCodeConsoleProxy(host("CONSOLE", aVars));
        return out(() -> {
            // executeConsoleAction runs only when setup returns true. Otherwise the captured text
            // is only what setup printed.
            if (action.setup())
                action.executeConsoleAction();
        });
    }

    interface Job
    {
        void run() throws Exception;
    }

    /** What a job prints to standard output. */
    static String out(Job job) throws Exception
    {
        // Keeps the original stream so that the finally block can restore it even when the job
        // throws.
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Autoflush pushes each println into the buffer before toString reads it.
        System.setOut(new PrintStream(bytes, true));
        try
        {
            job.run();
        }
        finally
        {
            System.setOut(out);
        }
        // Decoded with the platform's default charset.
        return bytes.toString();
    }

    /** Sets the panel proxy, as the host does before it creates a panel. */
    static CustomCodePanelProxy panelHost(String... aVars)
    {
        return CustomCodePanel.customCodePanelProxy = new CustomCodePanelProxy(host("SWING", aVars));
    }

    /** Shows a panel in the runner's window; null when setupUI declines it. */
    static Frame show(CustomCodePanel panel) throws Exception
    {
        // showPanel runs on its own thread so that this method can poll for the window in the
        // meantime. If that thread is interrupted, it ends without a trace.
        new Thread(() -> {
            try
            {
                CustomCodeRunner.showPanel(panel, CustomCodePanel.customCodePanelProxy);
            }
            catch (InterruptedException e)
            {
            }
        }).start();
        // Polls up to 200 times with 25 ms pauses, about 5 seconds in all, for a showing Frame
        // that is the panel's parent.
        for (int i = 0; i < 200; i++)
        {
            for (Window w : Window.getWindows())
                if (w instanceof Frame && w.isShowing() && panel.getParent() == w)
                {
                    Thread.sleep(200); // until panelIsDisplayed has run
                    return (Frame) w;
                }
            Thread.sleep(25);
        }
        // No such window appeared within the polls.
        return null;
    }

    /** Clicks a button of a window, as a user would, and waits for its work. */
    static void click(Container c, String sLabel) throws Exception
    {
        // Every button with the label is clicked, not only the first. invokeAndWait runs the
        // dispatch on the event thread and returns after the button's listeners have run.
        for (Component b : all(c))
            if (b instanceof Button && ((Button) b).getLabel().equals(sLabel))
                EventQueue.invokeAndWait(() -> b.dispatchEvent(
                        new ActionEvent(b, ActionEvent.ACTION_PERFORMED, ((Button) b).getActionCommand())));
    }

    /**
     * Depth-first, listing each component before its children.
     */
    static java.util.List<Component> all(Container c)
    {
        java.util.List<Component> list = new java.util.ArrayList<Component>();
        for (Component o : c.getComponents())
        {
            list.add(o);
            if (o instanceof Container)
                list.addAll(all((Container) o));
        }
        return list;
    }

    static String v(HostProxy p, String sName)
    {
        // Unset variables give null, and other values are compared as their toString text.
        Object o = p.getVariable(sName);
        return o == null ? null : o.toString();
    }

    static File write(File f, String sText) throws IOException
    {
        // Missing parent folders are created, and an existing file is replaced. The text is
        // encoded in the default charset.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), sText.getBytes());
        return f;
    }

    static String read(File f) throws IOException
    {
        return new String(Files.readAllBytes(f.toPath()));
    }

    /** A product repository holding the products given as CODE:version. */
    static ProdRepo repo(File dir, String... aProducts) throws Exception
    {
        // Creates the repository, then records each product as type P with the long name "<code>
        // product". For example, "LES:12.00.00.F01.01" records LES at that version under the name
        // "LES product". An entry without ':' makes a[1] throw.
        install(new CreatePRAction(), "USER_INSTALL_DIR=" + dir, "V_EI_VERSION=12.00.00.F01.01");
        for (String s : aProducts)
        {
            String[] a = s.split(":");
            install(new UpdatePRAction(), "USER_INSTALL_DIR=" + dir, "V_PR_TYPE=P", "V_NAME=" + a[0],
                    "V_LONG_NAME=" + a[0] + " product", "V_VERSION=" + a[1]);
        }
        return pr(dir);
    }

    static ProdRepo pr(File dir) throws Exception
    {
        // A new ProdRepo read from disk shows what the actions actually wrote.
        ProdRepo pr = new ProdRepo(dir.getPath());
        pr.readProductRepository();
        return pr;
    }
}
