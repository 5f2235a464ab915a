/*
 * Opens the origin of a requirement by launching an external command read from model attributes.
 * The id path is resolved to a model element, and only a Requirement leads to a launch. A
 * `NAVIGATE_TO_ORIGIN_COMMAND` attribute on the requirement itself is run as given. Otherwise the
 * traceability project named by the first id must supply both that command and a `PROJECT_PATH`,
 * whose placeholders are filled with the last id and the path before the command is run.
 */
package com.lorbezo.requirement.reqtify;

import com.lorbezo.requirement.Attribute;
import com.lorbezo.requirement.HierarchicalElement;
import com.lorbezo.requirement.INavigator;
import com.lorbezo.requirement.Project;
import com.lorbezo.requirement.Requirement;
import com.lorbezo.requirement.RequirementUtils;
import com.lorbezo.requirement.reqtify.analyzer.ReqtifyAnalyzer;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Navigator implements INavigator {

	protected static Log log = LogFactory.getLog(Navigator.class.getName());

	public void navigate(String[] ids, String referencedId, String hint) {
		// The first id names the project and the last names the element, so fewer than two ids
		// cannot identify both and nothing happens.
		if (ids == null || ids.length < 2) {
			return;
		}
		try {
			HierarchicalElement element = RequirementUtils.getHierarchicalElement(ids);
			if (element instanceof Requirement) {
				Requirement requirement = (Requirement) element;
				for (Attribute attribute : requirement.getAttributes()) {
					if (ReqtifyAnalyzer.NAVIGATE_TO_ORIGIN_COMMAND.equals(attribute.getName())) {
						String command = attribute.getValue();
						log.debug("Connecting to origin with command: " + command);
						try {
							// The command is split on whitespace into separate arguments with no
							// placeholder substitution. The first launch that succeeds ends
							// navigation, and a failed launch only logs and moves on to the next
							// attribute.
							Runtime.getRuntime().exec(command.trim().split("\\s+"));
							return;
						}
						catch (IOException ior) {
							log.error("Could not launch command: " + command, ior);
						}
					}
				}
				String command = null;
				String projectPath = null;
				// For ids {"P", "Doc", "R1"} the project is looked up from "P" and the element id
				// used for substitution is "R1".
				Project project = RequirementUtils.getTraceabilityProject(ids[0]);
				String id = ids[ids.length - 1];
				for (Attribute attribute : project.getAttributes()) {
					if (ReqtifyAnalyzer.NAVIGATE_TO_ORIGIN_COMMAND.equals(attribute.getName())) {
						command = attribute.getValue();
					}
					else if (ReqtifyAnalyzer.PROJECT_PATH.equals(attribute.getName())) {
						projectPath = attribute.getValue();
					}
					// This is checked inside the loop, so the launch happens as soon as both
					// attributes have been seen, whichever comes first.
					if (command != null && projectPath != null) {
						String[] arguments = command.trim().split("\\s+");
						for (int i = 0; i < arguments.length; i++) {
							// Substituting after splitting keeps a project path that contains
							// spaces as one argument. For example, "tool -open ${element.id}" with
							// id R1 becomes ["tool", "-open", "R1"].
							arguments[i] = arguments[i].replace($_ELEMENT_ID, id).replace($_PROJECT_PATH, projectPath);
						}
						// Only the log messages use this joined string; the launch uses the
						// argument array.
						command = command.replace($_ELEMENT_ID, id);
						command = command.replace($_PROJECT_PATH, projectPath);
						log.debug("Connecting to origin with command: " + command);
						try {
							Runtime.getRuntime().exec(arguments);
							return;
						}
						catch (IOException ior) {
							log.error("Could not launch command: " + command, ior);
						}
					}
				}
				if (log.isDebugEnabled()) {
					log.debug("Cannot navigate to origin because no command.navigateToOrigin has been defined for: " + id);
				}
				return;
			}
		}
		catch (Exception e) {
			// Any failure while resolving the element or project ends navigation silently.
			return;
		}
	}

	/**
	 * Placeholder in a project-level command that is replaced by the last id of the navigated
	 * path.
	 */
	public static final String $_ELEMENT_ID = "${element.id}";

	private static final String $_PROJECT_PATH = "${project.path}";

}
