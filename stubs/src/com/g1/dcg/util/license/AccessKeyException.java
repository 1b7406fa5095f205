// Stand-in for the licence library's refusal of a key.
package com.g1.dcg.util.license;

public class AccessKeyException extends Exception
{
    public AccessKeyException(String sMessage)
    {
        super(sMessage);
    }
}
