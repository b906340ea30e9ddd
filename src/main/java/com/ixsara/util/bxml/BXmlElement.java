package com.ixsara.util.bxml;

import java.util.Vector;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** One element of a BXmlDriver document. */
public class BXmlElement {
	private Element element;
	private Vector<BXmlElement> children;

	public BXmlElement() {
	}

	BXmlElement(Element element) {
		this.element = element;
	}

	/** The first direct child element of that name, null when there is none. */
	public BXmlElement getElement(String name) {
		for (BXmlElement child : getChildren()) {
			if (child.element.getTagName().equals(name)) {
				return child;
			}
		}
		return null;
	}

	/** The child elements (no text nodes), in document order. */
	public Vector<BXmlElement> getChildren() {
		if (children == null) {
			children = new Vector<BXmlElement>();
			for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n.getNodeType() == Node.ELEMENT_NODE) {
					children.add(new BXmlElement((Element) n));
				}
			}
		}
		return children;
	}

	public BXmlElement getChildrenElement(int index) {
		return getChildren().elementAt(index);
	}

	/** The element's text, untrimmed, entities decoded; "" when empty. */
	public String getChildContents() {
		return element.getTextContent();
	}
}
