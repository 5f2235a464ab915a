/*
 * Stand-in for the requirement core (com.lorbezo.requirement): the requirement driven nature, the
 * requirement model of each workspace project (read by the analyzers registered through the
 * extension point com.lorbezo.requirement.analyzers, and read again once its files change) and the
 * refresh of the navigators.
 */
package com.lorbezo.requirement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonNavigator;

public class RequirementUtils {

	public static final String NATURE_ID = "com.lorbezo.requirement.requirementDrivenNature";

	public static final String ANALYZERS_EXTENSION_POINT_ID = "com.lorbezo.requirement.analyzers";

	protected static Log log = LogFactory.getLog(RequirementUtils.class);

	protected static boolean readOnly;

	protected static Map<String, IAnalyzer> analyzers;

	protected static Map<String, Project> projects = new HashMap<String, Project>();

	/** The files each project model was read from, with their modification stamps. */
	protected static Map<String, String> projectFiles = new HashMap<String, String>();

	public static void setReadOnly(boolean readOnly) {
		RequirementUtils.readOnly = readOnly;
	}

	public static boolean hasRequirementDrivenNature(IProject project) {
		try {
			return project != null && project.isOpen() && project.hasNature(NATURE_ID);
		}
		catch (CoreException e) {
			return false;
		}
	}

	/**
	 * Adds or removes the nature in a job, as the workspace is locked during resource change notifications.
	 */
	public static void setRequirementDrivenNature(final IProject project, final boolean enabled) {
		new WorkspaceJob("Requirement driven nature of " + project.getName()) {
			@Override
			public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
				IProjectDescription description = project.getDescription();
				List<String> natureIds = new ArrayList<String>(Arrays.asList(description.getNatureIds()));
				natureIds.remove(NATURE_ID);
				if (enabled) {
					natureIds.add(NATURE_ID);
				}
				description.setNatureIds(natureIds.toArray(new String[natureIds.size()]));
				project.setDescription(description, monitor);
				return Status.OK_STATUS;
			}
		}.schedule();
	}

	public static Project getTraceabilityProject(String projectName) {
		return getTraceabilityProject(ResourcesPlugin.getWorkspace().getRoot().getProject(projectName));
	}

	/**
	 * The project's model, read again when a file that an analyzer reads was added, changed or removed.
	 * An analyzer that asks for the project while it is read gets the model being read.
	 */
	public static synchronized Project getTraceabilityProject(IProject iproject) {
		final List<IFile> files = new ArrayList<IFile>();
		final StringBuilder stamps = new StringBuilder();
		try {
			if (iproject.isAccessible()) {
				iproject.accept(resource -> {
					if (resource instanceof IFile && getAnalyzer(resource.getFileExtension()) != null) {
						files.add((IFile) resource);
						stamps.append(resource.getFullPath()).append('@').append(resource.getModificationStamp()).append(';');
					}
					return true;
				});
			}
		}
		catch (CoreException e) {
			log.error("Could not read project " + iproject, e);
		}
		Project project = projects.get(iproject.getName());
		if (project == null || !stamps.toString().equals(projectFiles.get(iproject.getName()))) {
			project = new Project();
			projects.put(iproject.getName(), project);
			projectFiles.put(iproject.getName(), stamps.toString());
			for (IFile file : files) {
				HierarchicalElement element = getAnalyzer(file.getFileExtension()).extractHierarchicalElement(file);
				if (element instanceof Document) {
					project.getDocuments().add((Document) element);
				}
			}
		}
		return project;
	}

	protected static IAnalyzer getAnalyzer(String extension) {
		if (analyzers == null) {
			analyzers = new HashMap<String, IAnalyzer>();
			for (IConfigurationElement element : Platform.getExtensionRegistry()
					.getConfigurationElementsFor(ANALYZERS_EXTENSION_POINT_ID)) {
				try {
					analyzers.put(element.getAttribute("extension"), (IAnalyzer) element.createExecutableExtension("class"));
				}
				catch (CoreException e) {
					log.error("Could not create analyzer " + element.getAttribute("class"), e);
				}
			}
		}
		return analyzers.get(extension);
	}

	/**
	 * The document read from the given resource, else null.
	 */
	public static HierarchicalElement getHierarchicalElement(Project project, IResource resource) {
		for (Document document : project.getDocuments()) {
			if (resource.getLocationURI().toString().equals(document.getFilename())) {
				return document;
			}
		}
		return null;
	}

	/**
	 * The element with the last id, in the document with the id ids[1] of the workspace project named ids[0].
	 */
	public static HierarchicalElement getHierarchicalElement(String[] ids) {
		for (Document document : getTraceabilityProject(ids[0]).getDocuments()) {
			if (ids[1].equals(document.getId())) {
				return find(document, ids[ids.length - 1]);
			}
		}
		return null;
	}

	protected static HierarchicalElement find(HierarchicalElement element, String id) {
		if (id.equals(element.getId())) {
			return element;
		}
		for (HierarchicalElement child : element.children) {
			HierarchicalElement found = find(child, id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public static boolean analyzesResourceWithExtension(final String extension, IFolder folder) {
		final boolean[] found = { false };
		try {
			folder.accept(resource -> {
				found[0] |= extension.equals(resource.getFileExtension());
				return !found[0];
			});
		}
		catch (CoreException e) {
			log.error("Could not read folder " + folder, e);
		}
		return found[0];
	}

	/**
	 * Refreshes the open navigators, on the UI thread.
	 */
	public static void refreshExplorer() {
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
			for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows()) {
				for (IWorkbenchPage page : window.getPages()) {
					for (IViewReference reference : page.getViewReferences()) {
						if (reference.getView(false) instanceof CommonNavigator) {
							((CommonNavigator) reference.getView(false)).getCommonViewer().refresh();
						}
					}
				}
			}
		});
	}
}
