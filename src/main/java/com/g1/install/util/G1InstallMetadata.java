/*
 * Reads g1metadata.xml from the given folder and answers per-product questions about it, each
 * getter first finding the product element by its code attribute. readG1Metadata must run first to
 * load the root element. Calling a getter before then does not throw: XmlFile.child and
 * XmlFile.names treat a null parent as empty, so the getters return "", 0, an empty set or null.
 */
package com.g1.install.util;

import java.io.File;
import java.util.HashSet;

import org.w3c.dom.Element;

/**
 * The installer metadata, g1metadata.xml in the installer's folder:
 * <pre>
 * &lt;g1metadata&gt;
 *   &lt;product code="LES" akaname=".." diskspace="1048576" platform="Y"&gt;
 *     &lt;config name="httport" displayname="HTTPPort" default="8080"/&gt;
 *   &lt;/product&gt;
 * &lt;/g1metadata&gt;
 * </pre>
 */
public class G1InstallMetadata
{
    private File oFile;
    private Element root;

    public G1InstallMetadata(String sPath)
    {
        oFile = new File(sPath, "g1metadata.xml");
    }

    public void readG1Metadata() throws G1_Exception
    {
        // A missing or unparsable file becomes a G1_Exception with code 2001, which
        // G1_ErrorCodeMap rates Fatal. Whitespace-only text is stripped while reading.
        root = XmlFile.read(oFile, 2001).getDocumentElement();
    }

    private Element product(String sCode)
    {
        return XmlFile.child(root, "product", "code", sCode);
    }

    private String value(String sCode, String sAttr)
    {
        String s = XmlFile.attr(product(sCode), sAttr);
        // An unknown product code or a missing attribute both give "" here, never null.
        return s == null ? "" : s;
    }

    public String getAkaName(String sCode)
    {
        return value(sCode, "akaname");
    }

    public long getDiskSpace(String sCode)
    {
        String s = value(sCode, "diskspace").trim();
        // A blank value gives 0, and " 1048576 " gives 1048576 after trim. A non-numeric value
        // throws NumberFormatException.
        return s.length() == 0 ? 0 : Long.parseLong(s);
    }

    public String getPlatformInd(String sCode)
    {
        return value(sCode, "platform");
    }

    /** The names of a product's configurable values, in document order. */
    public HashSet getConfigurables(String sCode)
    {
        // Equal names collapse to one entry. The set is a LinkedHashSet underneath, which is what
        // keeps the order.
        return XmlFile.names(product(sCode), "config", "name");
    }

    public String getConfigDisplayName(String sCode, String sConfig)
    {
        // Unlike value, this gives null when the product, the config entry or the attribute is
        // absent.
        return XmlFile.attr(XmlFile.child(product(sCode), "config", "name", sConfig), "displayname");
    }

    public String getConfigDefault(String sCode, String sConfig)
    {
        return XmlFile.attr(XmlFile.child(product(sCode), "config", "name", sConfig), "default");
    }
}
