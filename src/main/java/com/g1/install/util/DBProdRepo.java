package com.g1.install.util;

import java.util.HashSet;

/**
 * The database repository, prodrepo-db.xml in the installation folder:
 * <pre>
 * &lt;dbprodrepo basedir=".." installerversion=".."&gt;&lt;database name="US"/&gt;&lt;/dbprodrepo&gt;
 * </pre>
 */
public class DBProdRepo extends XmlRepository
{
    public DBProdRepo(String sPath)
    {
        super(sPath, "prodrepo-db.xml", "dbprodrepo");
    }

    public HashSet getDatabases()
    {
        return XmlFile.names(root, "database", "name");
    }

    public void addDatabase(String sName)
    {
        XmlFile.childOrNew(root, "database", "name", sName);
    }
}
