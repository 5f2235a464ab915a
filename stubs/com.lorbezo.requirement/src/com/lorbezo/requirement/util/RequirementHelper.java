/*
 * Stand-in for the requirement core (com.lorbezo.requirement.util): loads a Reqtify export (.reqt).
 */
package com.lorbezo.requirement.util;

import com.lorbezo.requirement.Project;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class RequirementHelper {

	/**
	 * Reads the .reqt file at the given path into a project holding its documents.
	 */
	public static Project load(String path) throws IOException {
		try {
			return new Project(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path))
					.getDocumentElement());
		}
		catch (ParserConfigurationException | SAXException e) {
			throw new IOException("Not a Reqtify export: " + path, e);
		}
	}
}
