/*
 * Reads one product's metadata file, named after its code, and answers about the product and its
 * components, each component found by its name attribute. readProdMetadata must run before the
 * getters.
 */
package com.g1.install.util;

import java.io.File;
import java.util.HashSet;

import org.w3c.dom.Element;

/**
 * A product's metadata, &lt;product code&gt;.xml in the folder given:
 * <pre>
 * &lt;product version="12.00.00.F01.01" compinstallerversion="12.00.00.F01.01"&gt;
 *   &lt;component name=".." version=".." files="a.jar,b.jar" modules="m1,m2"/&gt;
 * &lt;/product&gt;
 * </pre>
 */
public class G1ProductMetadata
{
    private File oFile;
    private Element root;

    public G1ProductMetadata(String sPath, String sProdCode)
    {
        oFile = new File(sPath, sProdCode + ".xml");
    }

    public void readProdMetadata() throws G1_Exception
    {
        // A read or parse failure raises G1_Exception code 7001 (Fatal) for this file's path.
        root = XmlFile.read(oFile, 7001).getDocumentElement();
    }

    public String getProductVersion()
    {
        // root is null until readProdMetadata runs, so this throws NullPointerException before
        // that. A missing attribute gives "" by the DOM rules.
        return root.getAttribute("version");
    }

    public String getCompInstallerVersion()
    {
        return root.getAttribute("compinstallerversion");
    }

    /** The component names, in document order. */
    public HashSet getProductComponents()
    {
        return XmlFile.names(root, "component", "name");
    }

    private String value(String sName, String sAttr)
    {
        // Gives null when the component or the attribute is absent, and also before the file is
        // read.
        return XmlFile.attr(XmlFile.child(root, "component", "name", sName), sAttr);
    }

    public String getCompVersion(String sName)
    {
        return value(sName, "version");
    }

    public String getCompFileNames(String sName)
    {
        return value(sName, "files");
    }

    public String getCompModules(String sName)
    {
        return value(sName, "modules");
    }
}
