/* Stands in for the host platform: a message body as a tree of named fields, kept as DOM. */
package com.brinofen.message;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class HiETF {
    private final Element node;

    HiETF(Element node) {
        this.node = node;
    }

    private Element child(String name) {
        for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && n.getNodeName().equals(name))
                return (Element) n;
        return null;
    }

    public String getChildValue(String name) {
        Element e = child(name);
        return e == null ? null : e.getTextContent();
    }

    public void setChildValue(String name, String value) {
        Element e = child(name);
        if (e == null)
            e = (Element) node.appendChild(node.getOwnerDocument().createElement(name));
        e.setTextContent(value);
    }

    /** The value at a dotted path, such as GWA.TX_CD. */
    public String getGrandChildValue(String path) {
        String[] names = path.split("\\.");
        HiETF etf = this;
        for (int i = 0; etf != null && i < names.length - 1; i++)
            etf = etf.getChildNodeBase(names[i]);
        return etf == null ? null : etf.getChildValue(names[names.length - 1]);
    }

    public HiETF getChildNodeBase(String name) {
        Element e = child(name);
        return e == null ? null : new HiETF(e);
    }

    public void removeChildNode(String name) {
        Element e = child(name);
        if (e != null)
            node.removeChild(e);
    }

    public void appendNode(HiETF etf) {
        node.appendChild(node.getOwnerDocument().importNode(etf.node, true));
    }

    public String toString() {
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter out = new StringWriter();
            t.transform(new DOMSource(node), new StreamResult(out));
            return out.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
