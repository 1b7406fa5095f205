/*
 * Wraps the host's SimpleRegistryManager service. It can be built from either an installer or an
 * uninstaller proxy, so the same registry calls serve both.
 */
package com.g1.util;

import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.SimpleRegistryManager;
import com.zerog.ia.api.pub.UninstallerProxy;

/**
 * The host's registry service, for installs and uninstalls alike.
 */
public class SimpleRegistryManagerPlus
{
    private SimpleRegistryManager srm;

    public SimpleRegistryManagerPlus(InstallerProxy ip)
    {
        // The service is fetched once, here, and reused by every call.
        srm = (SimpleRegistryManager) ip.getService(SimpleRegistryManager.class);
    }

    public SimpleRegistryManagerPlus(UninstallerProxy up)
    {
        srm = (SimpleRegistryManager) up.getService(SimpleRegistryManager.class);
    }

    public Object getRegistryKeyValue(String sKey, String sName)
    {
        return srm.getRegistryKeyValue(sKey, sName);
    }

    // the value set, or null on failure
    public String setRegistryKeyValue(String sKey, String sName, Object oValue)
    {
        // For example, setting 8080 successfully gives "8080". A null value that is set
        // successfully gives the string "null", not null.
        return srm.setRegistryKeyValue(sKey, sName, oValue) ? String.valueOf(oValue) : null;
    }

    public boolean deleteRegistryKeyValue(String sKey, String sName)
    {
        // The host's boolean result is passed through unchanged.
        return srm.deleteRegistryKeyValue(sKey, sName);
    }
}
