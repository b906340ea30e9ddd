package com.ixsara.util.bxml;

import java.io.StringReader;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/** A parsed XML text (element-only model files). */
public class BXmlDriver {
	private final Element root;

	private BXmlDriver(Element root) {
		this.root = root;
	}

	public static BXmlDriver loadXML(String xmlText) throws Exception {
		return new BXmlDriver(DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xmlText))).getDocumentElement());
	}

	/** The document root when it has that name, else the first element of that name in the document; null if none. */
	public BXmlElement getElement(String name) {
		if (root.getTagName().equals(name)) {
			return new BXmlElement(root);
		}
		NodeList list = root.getElementsByTagName(name);
		return list.getLength() > 0 ? new BXmlElement((Element) list.item(0)) : null;
	}
}
