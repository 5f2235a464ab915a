/*
 * Stand-in for the requirement core (com.lorbezo.requirement): reads a workspace file into the model.
 * Implementations are registered through the extension point com.lorbezo.requirement.analyzers.
 */
package com.lorbezo.requirement;

import org.eclipse.core.resources.IResource;

public interface IAnalyzer {

	HierarchicalElement extractHierarchicalElement(IResource resource);

	String getDefaultArguments();
}
