package com.g1.install.util;

import java.util.Locale;

/**
 * The installer locale chosen by the user, shared by the custom code.
 */
public class G1LocaleUtil
{
    private static G1LocaleUtil oInstance;

    private Locale locale;

    private G1LocaleUtil(Locale locale)
    {
        this.locale = locale;
    }

    /** The shared instance for the given locale, made the VM's default. */
    public static synchronized G1LocaleUtil getInstance(String sLocale)
    {
        if (oInstance == null || !oInstance.locale.toString().equals(sLocale))
        {
            String[] aParts = sLocale.split("_");
            oInstance = new G1LocaleUtil(new Locale(aParts[0], aParts.length > 1 ? aParts[1] : ""));
            Locale.setDefault(oInstance.locale);
        }
        return oInstance;
    }
}
