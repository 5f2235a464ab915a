/*
 * Stand-in for the requirement core (com.lorbezo.requirement): an element of a Reqtify export, read
 * from its XML element with its attributes and, for documents and sections, its children.
 */
package com.lorbezo.requirement;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class HierarchicalElement {

	protected HierarchicalElement parent;

	protected String id;

	protected String icon;

	protected String shortDescription;

	protected EList<Attribute> attributes = new BasicEList<Attribute>();

	protected EList<HierarchicalElement> children = new BasicEList<HierarchicalElement>();

	protected EList<Text> texts = new BasicEList<Text>();

	public HierarchicalElement(Element xml, HierarchicalElement parent) {
		this.parent = parent;
		id = value(xml, "id");
		icon = value(xml, "icon");
		shortDescription = value(xml, "shortDescription");
		for (Node node = xml.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (!(node instanceof Element)) {
				continue;
			}
			Element child = (Element) node;
			switch (child.getTagName()) {
			case "attribute":
				Attribute attribute = RequirementFactory.eINSTANCE.createAttribute();
				attribute.setName(value(child, "name"));
				attribute.setValue(value(child, "value"));
				attributes.add(attribute);
				break;
			case "section":
				children.add(new Section(child, this));
				break;
			case "requirement":
				children.add(new Requirement(child, this));
				break;
			case "text":
				texts.add(new Text(child.getTextContent()));
				break;
			}
		}
	}

	protected static String value(Element xml, String name) {
		return xml.hasAttribute(name) ? xml.getAttribute(name) : null;
	}

	public String getId() {
		return id;
	}

	public String getIcon() {
		return icon;
	}

	public EList<Attribute> getAttributes() {
		return attributes;
	}

	public Document getDocument() {
		return parent.getDocument();
	}
}
