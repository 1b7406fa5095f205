// Stand-in for InstallAnywhere's Windows registry service: the keys are kept
// in a file (system property ia.registry.file, default <temp>/ia-registry.xml),
// each value with its type, so that later runs see them.
package com.zerog.ia.api.pub;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class SimpleRegistryManager
{
    private final File file = new File(System.getProperty("ia.registry.file",
            new File(System.getProperty("java.io.tmpdir"), "ia-registry.xml").getPath()));

    @SuppressWarnings("unchecked")
    private HashMap<String, HashMap<String, Object>> load()
    {
        if (!file.exists())
            return new HashMap<String, HashMap<String, Object>>();
        try (XMLDecoder d = new XMLDecoder(new FileInputStream(file)))
        {
            return (HashMap<String, HashMap<String, Object>>) d.readObject();
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private boolean save(HashMap<String, HashMap<String, Object>> keys)
    {
        try (XMLEncoder e = new XMLEncoder(new FileOutputStream(file)))
        {
            e.writeObject(keys);
            return true;
        }
        catch (IOException e)
        {
            return false;
        }
    }

    public Object getRegistryKeyValue(String sKey, String sName)
    {
        HashMap<String, Object> values = load().get(sKey);
        return values == null ? null : values.get(sName);
    }

    public boolean setRegistryKeyValue(String sKey, String sName, Object oValue)
    {
        // Each change reloads and rewrites the whole file, so runs saving at once can lose each
        // other's values, unlike the Windows registry.
        HashMap<String, HashMap<String, Object>> keys = load();
        if (!keys.containsKey(sKey))
            keys.put(sKey, new HashMap<String, Object>());
        keys.get(sKey).put(sName, oValue);
        return save(keys);
    }

    public boolean deleteRegistryKeyValue(String sKey, String sName)
    {
        HashMap<String, HashMap<String, Object>> keys = load();
        HashMap<String, Object> values = keys.get(sKey);
        if (values == null || !values.containsKey(sName))
            return false;
        values.remove(sName);
        return save(keys);
    }

    public boolean deleteRegistryKey(String sKey)
    {
        HashMap<String, HashMap<String, Object>> keys = load();
        if (keys.remove(sKey) == null)
            return false;
        return save(keys);
    }
}
