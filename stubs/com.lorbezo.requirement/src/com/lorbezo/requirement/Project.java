/*
 * Stand-in for the requirement core (com.lorbezo.requirement): the requirement model of a project,
 * its attributes and its documents; a document added to it answers it from getProject().
 */
package com.lorbezo.requirement;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Project {

	protected EList<Attribute> attributes = new BasicEList<Attribute>();

	@SuppressWarnings("serial")
	protected EList<Document> documents = new BasicEList<Document>() {
		@Override
		protected void didAdd(int index, Document document) {
			document.project = Project.this;
		}
	};

	Project() {
	}

	public Project(Element xml) {
		NodeList nodes = xml.getElementsByTagName("document");
		for (int i = 0; i < nodes.getLength(); i++) {
			documents.add(new Document((Element) nodes.item(i)));
		}
	}

	public EList<Attribute> getAttributes() {
		return attributes;
	}

	public EList<Document> getDocuments() {
		return documents;
	}
}
