/*
 * Stand-in for the requirement core (com.lorbezo.requirement): navigates to the origin of an element.
 */
package com.lorbezo.requirement;

public interface INavigator {

	void navigate(String[] ids, String referencedId, String hint);
}
