/*
 * Stand-in for the requirement core (com.lorbezo.requirement): a text of a requirement.
 */
package com.lorbezo.requirement;

public class Text {

	protected String value;

	Text(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
