package com.g1.install.util;

import java.io.File;
import java.util.HashSet;
import java.util.LinkedHashSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The database repository, prodrepo-db.xml in the installation folder:
 * <pre>
 * &lt;dbprodrepo basedir=".." installerversion=".."&gt;&lt;database name="US"/&gt;&lt;/dbprodrepo&gt;
 * </pre>
 */
public class DBProdRepo
{
    private File oFile;
    private Document doc;
    private Element root;

    public DBProdRepo(String sPath)
    {
        oFile = new File(sPath, "prodrepo-db.xml");
    }

    public void createProductRepository(String sInstallDir) throws Exception
    {
        if (!new File(sInstallDir).isDirectory())
            throw new G1_Exception(1005, G1_ErrorCodeMap.getErrorMessage(1005, sInstallDir), "Fatal");
        doc = XmlFile.newDocument("dbprodrepo");
        root = doc.getDocumentElement();
        root.setAttribute("basedir", sInstallDir);
    }

    public void readProductRepository() throws G1_Exception
    {
        doc = XmlFile.read(oFile, 1006);
        root = doc.getDocumentElement();
    }

    public void writeProductRepository() throws G1_Exception
    {
        XmlFile.write(doc, oFile);
    }

    public void updateInstallerVersion(String sVersion)
    {
        root.setAttribute("installerversion", sVersion);
    }

    public HashSet getDatabases()
    {
        HashSet<String> hsNames = new LinkedHashSet<String>();
        for (Element e : XmlFile.children(root, "database"))
            hsNames.add(e.getAttribute("name"));
        return hsNames;
    }

    public void addDatabase(String sName)
    {
        if (XmlFile.child(root, "database", "name", sName) != null)
            return;
        Element e = doc.createElement("database");
        e.setAttribute("name", sName);
        root.appendChild(e);
    }
}
