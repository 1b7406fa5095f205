// Stand-in for the access-key licence library that ships with the server:
// an access key, which the stand-in never builds.
package com.g1.dcg.util.license;

public class AccessKey
{
    private final String sProductCode;
    private final boolean bESD;

    private AccessKey(String sProductCode, boolean bESD)
    {
        this.sProductCode = sProductCode;
        this.bESD = bESD;
    }

    public String getProductCode()
    {
        return sProductCode;
    }

    public boolean isESD()
    {
        return bESD;
    }
}
