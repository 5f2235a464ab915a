/*
 * Stand-in for the requirement core (com.lorbezo.requirement): a section of a document.
 */
package com.lorbezo.requirement;

import org.eclipse.emf.common.util.EList;
import org.w3c.dom.Element;

public class Section extends HierarchicalElement {

	public Section(Element xml, HierarchicalElement parent) {
		super(xml, parent);
	}

	public String getShortDescription() {
		return shortDescription;
	}

	public EList<HierarchicalElement> getChildren() {
		return children;
	}
}
