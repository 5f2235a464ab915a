/*
 * Stand-in for the requirement core (com.lorbezo.requirement): a document of a project, read from a file.
 */
package com.lorbezo.requirement;

import org.eclipse.emf.common.util.EList;
import org.w3c.dom.Element;

public class Document extends HierarchicalElement {

	protected String filename;

	protected Project project;

	public Document(Element xml) {
		super(xml, null);
	}

	@Override
	public Document getDocument() {
		return this;
	}

	public EList<HierarchicalElement> getChildren() {
		return children;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public Project getProject() {
		return project;
	}
}
