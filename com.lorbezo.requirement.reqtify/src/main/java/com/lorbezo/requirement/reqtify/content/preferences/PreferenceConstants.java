/*
 * Holds the preference-store key for the executable path, which the preference page's file field
 * uses.
 */
package com.lorbezo.requirement.reqtify.content.preferences;

public class PreferenceConstants {

	public static final String P_PATH = "reqtify.path";
}
