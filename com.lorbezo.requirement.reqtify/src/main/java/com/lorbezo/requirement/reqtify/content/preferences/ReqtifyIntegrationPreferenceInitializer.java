/*
 * Extends the platform's preference initializer hook, but initializeDefaultPreferences sets no
 * values. The path key therefore gets no default from here.
 */
package com.lorbezo.requirement.reqtify.content.preferences;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

public class ReqtifyIntegrationPreferenceInitializer extends AbstractPreferenceInitializer {

	protected static Log log = LogFactory.getLog(ReqtifyIntegrationPreferenceInitializer.class.getName());

	public ReqtifyIntegrationPreferenceInitializer() {
		super();
	}

	/**
	 * Initializes preference defaults
	 */
	public void initializeDefaultPreferences() {	
		
	}
	
	
}
