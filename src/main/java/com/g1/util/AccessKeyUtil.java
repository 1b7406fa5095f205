package com.g1.util;

import com.g1.dcg.util.license.AccessKey;
import com.g1.dcg.util.license.AccessKeyInstaller;

import java.util.ArrayList;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Keeps the access keys gathered by the access key screens, each built
 * (and so checked) by the licence library.
 */
public class AccessKeyUtil
{
    private ArrayList alKeys = new ArrayList();
    private boolean bESD = false;

    /**
     * Adds a key; a key the licence library refuses raises an
     * IllegalArgumentException with the library's message.
     */
    public void addKey(String sKey)
    {
        try
        {
            AccessKey oKey = new AccessKeyInstaller(Locale.getDefault()).buildAccessKey(sKey);
            bESD = bESD || oKey.isESD();
            alKeys.add(sKey);
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    public ArrayList getAKeyList()
    {
        return alKeys;
    }

    public int getAKeyListCnt()
    {
        return alKeys.size();
    }

    // the keys comma separated, as $V_AK_LIST$ holds them
    public StringBuffer getIAAKeyList()
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < alKeys.size(); i++)
        {
            if (i > 0)
                sb.append(",");
            sb.append(alKeys.get(i));
        }
        return sb;
    }

    public boolean getESDFlag()
    {
        return bESD;
    }

    // the index-th code (from 0) of a comma separated list
    public static String getIUFromList(String sList, int iIndex)
    {
        StringTokenizer t = new StringTokenizer(sList, ",");
        for (int i = 0; t.hasMoreTokens(); i++)
        {
            String sCode = t.nextToken().trim();
            if (i == iIndex)
                return sCode;
        }
        return "";
    }

    // the product code of an access key, empty when the key is refused
    public static String getIUCode(String sAccessKey)
    {
        try
        {
            return new AccessKeyInstaller(Locale.getDefault()).buildAccessKey(sAccessKey).getProductCode();
        }
        catch (Exception e)
        {
            return "";
        }
    }
}
