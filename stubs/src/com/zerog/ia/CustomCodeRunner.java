// Stand-in for the InstallAnywhere host's part: creates one custom code class
// and starts it as the installer would, then prints every variable.
// java com.zerog.ia.CustomCodeRunner <class> [install|uninstall] [NAME=VALUE ...]
package com.zerog.ia;

import com.zerog.ia.api.pub.*;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class CustomCodeRunner
{
    public static void main(String[] args) throws Exception
    {
        Class<?> c = Class.forName(args[0]);
        boolean bUninstall = args.length > 1 && args[1].equals("uninstall");
        String sUI = CustomCodeConsoleAction.class.isAssignableFrom(c) ? "CONSOLE"
                : CustomCodePanel.class.isAssignableFrom(c) ? "SWING" : "SILENT";
        HostProxy host = new HostProxy(sUI);
        for (int i = 1; i < args.length; i++)
        {
            int iEq = args[i].indexOf('=');
            if (iEq > 0)
                host.setVariable(args[i].substring(0, iEq), args[i].substring(iEq + 1));
        }
        try
        {
            if (CustomCodeAction.class.isAssignableFrom(c))
            {
                CustomCodeAction action = (CustomCodeAction) c.newInstance();
                if (bUninstall)
                    action.uninstall(new UninstallerProxy(host));
                else
                    action.install(new InstallerProxy(host));
            }
            else if (CustomCodeConsoleAction.class.isAssignableFrom(c))
            {
                CustomCodeConsoleAction.cccp = new CustomCodeConsoleProxy(host);
                CustomCodeConsoleAction action = (CustomCodeConsoleAction) c.newInstance();
                if (action.setup())
                {
                    System.out.println("=== " + action.getTitle() + " ===");
                    action.executeConsoleAction();
                }
            }
            else if (CustomCodePanel.class.isAssignableFrom(c))
            {
                CustomCodePanel.customCodePanelProxy = new CustomCodePanelProxy(host);
                showPanel((CustomCodePanel) c.newInstance(), host);
            }
            else
            {
                CustomCodeRule rule = (CustomCodeRule) c.newInstance();
                rule.setRuleProxy(new RuleProxy(host));
                System.out.println("evaluateRule: " + rule.evaluateRule());
            }
        }
        catch (InstallException e)
        {
            System.out.println(e.getClass().getSimpleName() + ": " + e.getMessage());
        }
        catch (PreviousRequestException e)
        {
            System.out.println("Previous requested");
        }
        if (host.getExitCode() != null)
            System.out.println("abortInstallation: " + host.getExitCode());
        for (Map.Entry<String, Object> e : host.getVariables().entrySet())
            System.out.println(e.getKey() + "=" + e.getValue());
        System.exit(host.getExitCode() == null ? 0 : host.getExitCode());
    }

    /** Shows the panel with Previous and Next until one of them lets it go. */
    public static void showPanel(final CustomCodePanel panel, HostProxy host) throws InterruptedException
    {
        if (!panel.setupUI(CustomCodePanel.customCodePanelProxy))
        {
            System.out.println("setupUI: false, the panel is skipped");
            return;
        }
        final CountDownLatch done = new CountDownLatch(1);
        final Frame frame = new Frame(panel.getTitle());
        Button previous = new Button("Previous");
        Button next = new Button("Next");
        host.setButtons(next, previous);
        previous.addActionListener(e -> { if (panel.okToGoPrevious()) { frame.dispose(); done.countDown(); } });
        next.addActionListener(e -> { if (panel.okToContinue()) { frame.dispose(); done.countDown(); } });
        frame.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                frame.dispose();
                done.countDown();
            }
        });
        Panel buttons = new Panel();
        buttons.add(previous);
        buttons.add(next);
        frame.add(panel, BorderLayout.CENTER);
        frame.add(buttons, BorderLayout.SOUTH);
        frame.setSize(640, 520);
        frame.setVisible(true);
        panel.panelIsDisplayed();
        done.await();
    }
}
