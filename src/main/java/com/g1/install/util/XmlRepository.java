/*
 * Base for the repository files kept in the installation folder: it holds the file path, the root
 * tag and the loaded DOM that subclasses query through root. Either createProductRepository (a
 * new, empty document) or readProductRepository must run before any subclass getter or setter.
 * writeProductRepository saves the current DOM back to the same file.
 */
package com.g1.install.util;

import java.io.File;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A repository file in the installation folder, with its root values.
 */
abstract class XmlRepository
{
    private File oFile;
    private String sRootTag;
    protected Document doc;
    protected Element root;

    XmlRepository(String sPath, String sFileName, String sRootTag)
    {
        oFile = new File(sPath, sFileName);
        this.sRootTag = sRootTag;
    }

    /**
     * The document exists only in memory until writeProductRepository is called. installerversion
     * is left unset until updateInstallerVersion is called.
     */
    public void createProductRepository(String sInstallDir) throws Exception
    {
        if (!new File(sInstallDir).isDirectory())
            throw new G1_Exception(1005, G1_ErrorCodeMap.getErrorMessage(1005, sInstallDir), "Fatal");
        doc = XmlFile.newDocument(sRootTag);
        root = doc.getDocumentElement();
        root.setAttribute("basedir", sInstallDir);
    }

    public void readProductRepository() throws G1_Exception
    {
        // A missing or unparsable file raises G1_Exception code 1006 (Fatal).
        doc = XmlFile.read(oFile, 1006);
        root = doc.getDocumentElement();
    }

    public void writeProductRepository() throws G1_Exception
    {
        // This overwrites the file with freshly indented XML; failure raises code 1004.
        XmlFile.write(doc, oFile);
    }

    public void updateInstallerVersion(String sVersion)
    {
        root.setAttribute("installerversion", sVersion);
    }
}
