// Stand-in for the InstallAnywhere host: the variable store, custom strings,
// services and exit code that every proxy of one run shares.
package com.zerog.ia.api.pub;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HostProxy
{
    private static final Pattern VARIABLE = Pattern.compile("\\$([^$\\s]+)\\$");

    final Map<String, Object> variables;
    final Map<Class<?>, Object> services;
    final Integer[] exitCode;
    final Component[] buttons;

    /** A new run; INSTALLER_UI is CONSOLE, SWING or SILENT. */
    public HostProxy(String sUI)
    {
        variables = new TreeMap<String, Object>();
        services = new HashMap<Class<?>, Object>();
        exitCode = new Integer[1];
        buttons = new Component[2];
        setVariable("/", File.separator);
        setVariable("INSTALLER_LOCALE", "en");
        setVariable("INSTALLER_UI", sUI);
        setVariable("JAVA_HOME", System.getProperty("java.home"));
    }

    /** Another proxy of the same run. */
    public HostProxy(HostProxy oHost)
    {
        variables = oHost.variables;
        services = oHost.services;
        exitCode = oHost.exitCode;
        buttons = oHost.buttons;
    }

    private static String name(String sName)
    {
        if (sName.length() > 1 && sName.startsWith("$") && sName.endsWith("$"))
            return sName.substring(1, sName.length() - 1);
        return sName;
    }

    public String substitute(String sText)
    {
        for (int i = 0; sText != null && i < 32 && sText.indexOf('$') >= 0; i++)
        {
            Matcher m = VARIABLE.matcher(sText);
            StringBuffer sb = new StringBuffer();
            boolean bFound = false;
            while (m.find())
            {
                bFound = true;
                Object oValue = variables.get(m.group(1));
                m.appendReplacement(sb, Matcher.quoteReplacement(oValue == null ? "" : oValue.toString()));
            }
            m.appendTail(sb);
            if (!bFound)
                break;
            sText = sb.toString();
        }
        return sText;
    }

    public void setVariable(String sName, Object oValue)
    {
        variables.put(name(sName), oValue);
    }

    public Object getVariable(String sName)
    {
        return variables.get(name(sName));
    }

    public Map<String, Object> getVariables()
    {
        return variables;
    }

    /** The installer's custom strings (custom_en.properties on the class path). */
    public String getValue(String sKey, Locale locale)
    {
        // The locale argument is ignored in this stub: only custom_en.properties is read, and the
        // loaded strings are cached as a service. InstallAnywhere instead returns the custom
        // string for the given locale.
        Properties p = (Properties) services.get(Properties.class);
        if (p == null)
        {
            p = new Properties();
            try (InputStream in = HostProxy.class.getClassLoader().getResourceAsStream("custom_en.properties"))
            {
                if (in != null)
                    p.load(in);
            }
            catch (IOException e)
            {
                throw new IllegalStateException(e);
            }
            services.put(Properties.class, p);
        }
        return p.getProperty(sKey);
    }

    public Object getService(Class<?> c)
    {
        Object o = services.get(c);
        if (o == null)
        {
            if (c == CustomError.class)
                o = new CustomError();
            else if (c == ConsoleUtils.class)
                o = new ConsoleUtils(System.in);
            else if (c == InstallerResources.class)
                o = new InstallerResources(this);
            else if (c == GUIAccess.class)
                o = new GUIAccess(buttons);
            else if (c == SimpleRegistryManager.class)
                o = new SimpleRegistryManager();
            else
                return null;
            services.put(c, o);
        }
        return o;
    }

    public void abortInstallation(int iCode)
    {
        // This stub only records the code and the run continues. InstallAnywhere's
        // abortInstallation ends the installation with that exit code.
        exitCode[0] = iCode;
    }

    /** The code given to abortInstallation, or null. */
    public Integer getExitCode()
    {
        return exitCode[0];
    }

    /** The host's Next and Previous buttons, for GUIAccess. */
    public void setButtons(Component next, Component previous)
    {
        buttons[0] = next;
        buttons[1] = previous;
    }
}
