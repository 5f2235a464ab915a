/*
 * Stand-in for the requirement core (com.lorbezo.requirement): a named value of an element or a project.
 */
package com.lorbezo.requirement;

public class Attribute {

	protected String name;

	protected String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
