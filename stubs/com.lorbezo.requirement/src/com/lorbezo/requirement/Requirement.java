/*
 * Stand-in for the requirement core (com.lorbezo.requirement): a requirement with its texts.
 */
package com.lorbezo.requirement;

import org.eclipse.emf.common.util.EList;
import org.w3c.dom.Element;

public class Requirement extends HierarchicalElement {

	public Requirement(Element xml, HierarchicalElement parent) {
		super(xml, parent);
	}

	public String getShortDescription() {
		return shortDescription;
	}

	public EList<Text> getTexts() {
		return texts;
	}
}
