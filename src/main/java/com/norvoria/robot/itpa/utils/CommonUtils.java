/*
 * Reads a whole file as UTF-8 text, parses XML text into a DOM Document, finds a child node by
 * name and writes a Document back to text. xmlToDoc and getStringFromDoc turn any parse or
 * transform error into IllegalArgumentException, so callers handle no checked exception for XML.
 */
package com.norvoria.robot.itpa.utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * File and XML helpers for the keywords. A text that is not XML fails with
 * IllegalArgumentException.
 */
public class CommonUtils
{
    public static String readFile(final String path) throws IOException
    {
        // Any IOException from the read, such as for a missing file, reaches the caller unchanged.
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }

    public static Document xmlToDoc(final String xml)
    {
        try
        {
            // A new factory and builder are made on each call, so no parser is shared between
            // calls.
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException("Invalid XML: " + e.getMessage(), e);
        }
    }

    /**
     * The first child of parent with that name, or null.
     */
    public static Node getFirstNodeByName(final Node parent, final String name)
    {
        // Only direct children are scanned, in document order, so a matching grandchild is not
        // found. Names must match exactly, case included.
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (name.equals(n.getNodeName()))
                return n;
        }
        return null;
    }

    public static String getStringFromDoc(final Document doc)
    {
        try
        {
            StringWriter writer = new StringWriter();
            // A transformer made with no stylesheet copies the tree unchanged into the writer.
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(writer));
            return writer.toString();
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException(e);
        }
    }
}
