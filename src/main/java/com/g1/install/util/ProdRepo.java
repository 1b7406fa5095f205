/*
 * Keeps prodrepo.xml, which records the installed products with their dated versions and the
 * component versions each product version uses. Every query and update works on the in-memory DOM
 * that XmlRepository loads or creates. Changes reach disk only when writeProductRepository runs.
 * Elements are found by key attribute through XmlFile.child; additions go through
 * XmlFile.childOrNew, so adding the same key twice updates the existing element rather than
 * duplicating it.
 */
package com.g1.install.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

import org.w3c.dom.Element;

/**
 * The product repository, prodrepo.xml in the installation folder:
 * <pre>
 * &lt;prodrepo basedir=".." installerversion=".." userosbit="64" configtype="Standard"&gt;
 *   &lt;product code="LES" name=".."&gt;&lt;version number=".." installdate="yyyy-MM-dd HH:mm:ss"/&gt;&lt;/product&gt;
 *   &lt;component name=".."&gt;
 *     &lt;version number=".." files="a.jar,b.jar" modules="m1,m2"&gt;&lt;usedby product="LES" version=".."/&gt;&lt;/version&gt;
 *   &lt;/component&gt;
 * &lt;/prodrepo&gt;
 * </pre>
 */
public class ProdRepo extends XmlRepository
{
    /**
     * addProduct writes installdate with this pattern and getProductInstallDate parses it back, so
     * the two round-trip to the second. Each call builds its own SimpleDateFormat.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public ProdRepo(String sPath)
    {
        super(sPath, "prodrepo.xml", "prodrepo");
    }

    public String getBaseDirectory()
    {
        // These getters give null when the attribute is absent, or when no repository has been
        // read or created yet.
        return XmlFile.attr(root, "basedir");
    }

    public String getInstallerVersion()
    {
        return XmlFile.attr(root, "installerversion");
    }

    public String getUserChoiceBit()
    {
        return XmlFile.attr(root, "userosbit");
    }

    public String getConfigType()
    {
        return XmlFile.attr(root, "configtype");
    }

    public void updateUserChoiceBit(String sBit)
    {
        // This only changes the DOM; writeProductRepository must follow for the change to persist.
        root.setAttribute("userosbit", sBit);
    }

    public void updateInstallConfigType(String sType)
    {
        root.setAttribute("configtype", sType);
    }

    private Element product(String sCode)
    {
        return XmlFile.child(root, "product", "code", sCode);
    }

    private Element component(String sName)
    {
        return XmlFile.child(root, "component", "name", sName);
    }

    /**
     * Gives null when either the component or that version is absent, because XmlFile.child
     * returns null for a null parent.
     */
    private Element componentVersion(String sName, String sVersion)
    {
        return XmlFile.child(component(sName), "version", "number", sVersion);
    }

    /**
     * The comparison is plain String order, character by character. So "12.00.00.F01.10" beats
     * "12.00.00.F01.09", but "9.1" would sort after "10.0". The result is null for a null element
     * or one with no versions.
     */
    private static String latest(Element e)
    {
        String sLatest = null;
        for (String s : XmlFile.names(e, "version", "number"))
            if (sLatest == null || s.compareTo(sLatest) > 0)
                sLatest = s;
        return sLatest;
    }

    public HashSet getProducts()
    {
        return XmlFile.names(root, "product", "code");
    }

    public String getProductName(String sCode)
    {
        return XmlFile.attr(product(sCode), "name");
    }

    public String getProductLatestVersion(String sCode)
    {
        return latest(product(sCode));
    }

    public Date getProductInstallDate(String sCode, String sVersion)
    {
        // sVersion must equal a recorded number exactly, otherwise the date is null.
        String sDate = XmlFile.attr(XmlFile.child(product(sCode), "version", "number", sVersion), "installdate");
        try
        {
            return sDate == null ? null : new SimpleDateFormat(DATE_FORMAT).parse(sDate);
        }
        catch (ParseException e)
        {
            // An unreadable installdate is reported as null, the same as a missing one.
            return null;
        }
    }

    public void addProduct(String sCode, String sName, String sVersion)
    {
        // Re-adding an existing code keeps its element and overwrites its name. A new version
        // number is appended beside the older ones, while an existing one only gets a fresh
        // installdate.
        Element p = XmlFile.childOrNew(root, "product", "code", sCode);
        p.setAttribute("name", sName);
        Element v = XmlFile.childOrNew(p, "version", "number", sVersion);
        v.setAttribute("installdate", new SimpleDateFormat(DATE_FORMAT).format(new Date()));
    }

    public void deleteProduct(String sCode)
    {
        // This removes the product with all its versions. Components' usedby entries for it are
        // left untouched.
        Element p = product(sCode);
        if (p != null)
            root.removeChild(p);
    }

    /** The components a product version uses, with the version it uses. */
    public HashMap getProductComponents(String sCode, String sVersion)
    {
        // Every component version is scanned. If one product version is recorded against two
        // versions of the same component, the version scanned last wins. getAttribute returns ""
        // for an absent attribute, so this loop cannot hit null.
        HashMap<String, String> map = new HashMap<String, String>();
        for (Element c : XmlFile.children(root, "component"))
            for (Element v : XmlFile.children(c, "version"))
                for (Element u : XmlFile.children(v, "usedby"))
                    if (u.getAttribute("product").equals(sCode) && u.getAttribute("version").equals(sVersion))
                        map.put(c.getAttribute("name"), v.getAttribute("number"));
        return map;
    }

    public HashSet getComponents()
    {
        return XmlFile.names(root, "component", "name");
    }

    public String getComponentLatestVersion(String sName)
    {
        return latest(component(sName));
    }

    public String getCompFileNames(String sName)
    {
        // "Latest" here means latest by the string order of latest.
        return getCompFileNames(sName, getComponentLatestVersion(sName));
    }

    public String getCompFileNames(String sName, String sVersion)
    {
        return XmlFile.attr(componentVersion(sName, sVersion), "files");
    }

    public String getComponentModules(String sName, String sVersion)
    {
        return XmlFile.attr(componentVersion(sName, sVersion), "modules");
    }

    public void addComponent(String sName, String sVersion, String sFiles, String sUsedBy, String sUsedByVer,
            String sModules)
    {
        Element c = XmlFile.childOrNew(root, "component", "name", sName);
        Element v = XmlFile.childOrNew(c, "version", "number", sVersion);
        // Null files or modules are stored as "", so the later getters return "" rather than null
        // for them.
        v.setAttribute("files", sFiles == null ? "" : sFiles);
        v.setAttribute("modules", sModules == null ? "" : sModules);
        // This runs after the version element exists, so the usedby entry is always recorded for a
        // new component version.
        setComponentInuseBy(sName, sVersion, sUsedBy, sUsedByVer);
    }

    /** The product codes that use a component version; empty when unknown. */
    public HashSet getComponentInuseBy(String sName, String sVersion)
    {
        // Gives an empty set for an unknown component or version.
        return XmlFile.names(componentVersion(sName, sVersion), "usedby", "product");
    }

    public void setComponentInuseBy(String sName, String sVersion, String sCode, String sCodeVersion)
    {
        Element v = componentVersion(sName, sVersion);
        if (v == null)
            return;
        // usedby entries are keyed by product code alone, so a newer version of the same product
        // replaces the recorded version rather than adding a second entry.
        XmlFile.childOrNew(v, "usedby", "product", sCode).setAttribute("version", sCodeVersion);
    }

    public void unsetComponentInuseBy(String sName, String sVersion, String sCode, String sCodeVersion)
    {
        Element v = componentVersion(sName, sVersion);
        // The entry is matched by product code only, whatever version it records. If the component
        // version is unknown, v is null, u becomes null and nothing happens.
        Element u = XmlFile.child(v, "usedby", "product", sCode);
        if (u != null)
            v.removeChild(u);
    }

    public void deleteComponent(String sName)
    {
        Element c = component(sName);
        if (c != null)
            root.removeChild(c);
    }

    public void deleteComponentVersion(String sName, String sVersion)
    {
        Element v = componentVersion(sName, sVersion);
        if (v == null)
            return;
        // The parent of a version element is always its component element, because
        // componentVersion looks only there.
        Element c = (Element) v.getParentNode();
        c.removeChild(v);
        // When the last version goes, the component element goes too, so getComponents stops
        // listing it.
        if (XmlFile.children(c, "version").isEmpty())
            root.removeChild(c);
    }
}
