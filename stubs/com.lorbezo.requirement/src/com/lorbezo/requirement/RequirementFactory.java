/*
 * Stand-in for the requirement core (com.lorbezo.requirement): creates the model's attributes.
 */
package com.lorbezo.requirement;

public class RequirementFactory {

	public static final RequirementFactory eINSTANCE = new RequirementFactory();

	public Attribute createAttribute() {
		return new Attribute();
	}
}
