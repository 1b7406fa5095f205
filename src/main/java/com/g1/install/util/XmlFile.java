package com.g1.install.util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads and writes the installer's XML files.
 */
class XmlFile
{
    static Document newDocument(String sRoot) throws Exception
    {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        doc.appendChild(doc.createElement(sRoot));
        return doc;
    }

    static Document read(File oFile, int iErrorCode) throws G1_Exception
    {
        try
        {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(oFile);
            strip(doc);
            return doc;
        }
        catch (Exception e)
        {
            throw new G1_Exception(iErrorCode, G1_ErrorCodeMap.getErrorMessage(iErrorCode, oFile.getPath()),
                    G1_ErrorCodeMap.getSeverityLevel(iErrorCode));
        }
    }

    // drops the indentation read, so that writing indents afresh
    private static void strip(Node oParent)
    {
        for (Node n = oParent.getFirstChild(), next; n != null; n = next)
        {
            next = n.getNextSibling();
            if (n.getNodeType() == Node.TEXT_NODE && n.getNodeValue().trim().length() == 0)
                oParent.removeChild(n);
            else
                strip(n);
        }
    }

    static void write(Document doc, File oFile) throws G1_Exception
    {
        try
        {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            t.transform(new DOMSource(doc), new StreamResult(oFile));
        }
        catch (Exception e)
        {
            throw new G1_Exception(1004, G1_ErrorCodeMap.getErrorMessage(1004, oFile.getPath()), "Fatal");
        }
    }

    /** The child elements of a parent (none for null) with the given tag. */
    static List<Element> children(Node oParent, String sTag)
    {
        List<Element> list = new ArrayList<Element>();
        for (Node n = oParent == null ? null : oParent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && n.getNodeName().equals(sTag))
                list.add((Element) n);
        return list;
    }

    /** The child element whose attribute has the given value, or null. */
    static Element child(Node oParent, String sTag, String sAttr, String sValue)
    {
        for (Element e : children(oParent, sTag))
            if (e.getAttribute(sAttr).equals(sValue))
                return e;
        return null;
    }

    /** The given attribute of each child with the tag, in document order. */
    static HashSet<String> names(Node oParent, String sTag, String sAttr)
    {
        HashSet<String> hsNames = new LinkedHashSet<String>();
        for (Element e : children(oParent, sTag))
            hsNames.add(e.getAttribute(sAttr));
        return hsNames;
    }

    /** The child element whose attribute has the given value, added when absent. */
    static Element childOrNew(Element oParent, String sTag, String sAttr, String sValue)
    {
        Element e = child(oParent, sTag, sAttr, sValue);
        if (e == null)
        {
            e = oParent.getOwnerDocument().createElement(sTag);
            e.setAttribute(sAttr, sValue);
            oParent.appendChild(e);
        }
        return e;
    }

    /** An attribute's value, or null when the element or attribute is absent. */
    static String attr(Element e, String sAttr)
    {
        return e == null || !e.hasAttribute(sAttr) ? null : e.getAttribute(sAttr);
    }
}
