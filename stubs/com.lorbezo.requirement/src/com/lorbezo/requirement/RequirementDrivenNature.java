/*
 * Stand-in for the requirement core (com.lorbezo.requirement): the requirement driven project nature.
 */
package com.lorbezo.requirement;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;

public class RequirementDrivenNature implements IProjectNature {

	protected IProject project;

	public void configure() {
	}

	public void deconfigure() {
	}

	public IProject getProject() {
		return project;
	}

	public void setProject(IProject project) {
		this.project = project;
	}
}
