/*
 * Plug-in activator that keeps the requirement-driven nature in step with the presence of `.reqt`
 * files. On start it switches the requirement utilities to read-only and adds the nature to every
 * open project that contains a `.reqt` resource. It then registers a workspace listener that,
 * after each build, adds the nature to projects gaining such files and removes it when a deletion
 * leaves the project's traceability model without a `.reqt` document. It also serves the shared
 * instance, image descriptors and a lazily built list of viewer filter extensions read from the
 * extension registry.
 */
package com.lorbezo.requirement.reqtify;

import com.lorbezo.requirement.Document;
import com.lorbezo.requirement.Project;
import com.lorbezo.requirement.RequirementUtils;
import com.lorbezo.requirement.reqtify.internal.ViewerFilterExtension;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class that controls the plug-in life cycle.
 */
public class ReqtifyRequirementPlugin extends AbstractUIPlugin implements IStartup {

	public static final String PLUGIN_ID = "com.lorbezo.requirement.reqtify";

	/**
	 * Set in start and cleared in stop, so getDefault returns null outside the active lifetime.
	 */
	private static ReqtifyRequirementPlugin plugin;

	public static final String IMG_REQTIFY = "icons/reqtify_small.gif";

	public static final String IMG_SECTION = "icons/Section.png";

	public static final String IMG_REQUIREMENT = "icons/Requirement.png";

	protected static Log log = LogFactory.getLog(ReqtifyRequirementPlugin.class);

	/**
	 * Stays null until the first call to getViewerFilterExtensionCache; the list is then reused
	 * and never rebuilt.
	 */
	protected static List<ViewerFilterExtension> viewerFilterExtensionCache = null;

	/**
	 * The constructor.
	 */
	public ReqtifyRequirementPlugin() {
	}

	public void earlyStartup() {
		
	}

	/**
	 * This method is called upon plug-in activation.
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		RequirementUtils.setReadOnly(true);
		setNatureAutomatically();
	}

	/**
	 * We have to activate the requirement driven nature automatically when a
	 * resource corresponding to Reqtify exported file appears in the package
	 * explorer. We have also to deactivate this nature if the last Reqtify
	 * exported file is removed.
	 */
	protected void setNatureAutomatically() {
		// Activate the nature for all projects that have the corresponding
		// extension.
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IProject[] projects = root.getProjects();
		for (IProject project : projects) {
			// Closed projects cannot be visited, so they keep whatever nature they already have.
			if (!project.isOpen()) {
				continue;
			}
			try {
				if (RequirementUtils.hasRequirementDrivenNature(project)) {
					continue;
				}
				// Refreshing one level deep lets files copied directly into the project root on
				// disk be found before the visit; deeper changes made outside the workspace are
				// not refreshed here.
				project.refreshLocal(IResource.DEPTH_ONE, null);
				// A list rather than a boolean so the visitor can record a match.
				final List<Object> result = new ArrayList<Object>();
				// Any `.reqt` resource adds an entry and is not descended into, while other
				// branches keep being visited. Only a non-empty result matters.
				project.accept(new IResourceVisitor() {
					public boolean visit(IResource resource) throws CoreException {
						if (resource != null && "reqt".equals(resource.getFileExtension())) {
							result.add(Boolean.TRUE);
							return false;
						}

						return true;
					}
				});
				if (result.size() > 0) {
					log.info("Setting automatically at startup the requirement driven nature to " + project);
					RequirementUtils.setRequirementDrivenNature(project, true);
				}
			}
			catch (CoreException cer) {
				log.error("Could not read project " + project + " nature!", cer);
			}
		}
		// Listening after builds means each delta covers the resource changes of a whole
		// operation.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(new IResourceChangeListener() {

			public void resourceChanged(IResourceChangeEvent event) {
				IResourceDelta delta = event.getDelta();
				if (delta == null) {
					return;
				}
				final List<IProject> added = new ArrayList<IProject>();
				final List<IProject> removed = new ArrayList<IProject>();
				final IResourceDeltaVisitor deltaVisitor = new IResourceDeltaVisitor() {
					public boolean visit(IResourceDelta delta) {
						if (delta.getKind() == IResourceDelta.ADDED) {
							IResource resource = delta.getResource();
							IProject project = resource.getProject();
							// Unlike the startup scan, this comparison ignores case. The contains
							// check records each project once however many of its files changed.
							if ("reqt".equalsIgnoreCase(resource.getFileExtension()) && !added.contains(project)) {
								added.add(project);
							}
						}
						else if (delta.getKind() == IResourceDelta.REMOVED) {
							IResource resource = delta.getResource();
							IProject project = resource.getProject();
							if ("reqt".equalsIgnoreCase(resource.getFileExtension()) && !removed.contains(project)) {
								removed.add(project);
							}
						}
						// Returning true lets the visitor reach files nested in folders, not just
						// top-level changes.
						return true; // visit the children
					}
				};
				try {
					delta.accept(deltaVisitor);
					for (IProject project : added) {
						if (!RequirementUtils.hasRequirementDrivenNature(project)) {
							log.info("Setting automatically the requirement driven nature to " + project);
							RequirementUtils.setRequirementDrivenNature(project, true);
						}
					}
					for (IProject project : removed) {
						// A project that both gained and lost `.reqt` files in one delta keeps its
						// nature.
						if (!added.contains(project)) {
							if (RequirementUtils.hasRequirementDrivenNature(project)) {
								Project traceabilityProject = RequirementUtils.getTraceabilityProject(project);
								boolean hasReqtifyExportedDocument = false;
								for (Document document : traceabilityProject.getDocuments()) {
									// The decision uses the traceability model rather than the
									// file system. A document whose id or file name ends in
									// ".reqt", such as "specs.reqt", keeps the nature set.
									if (document.getId().endsWith(".reqt") || document.getFilename().endsWith(".reqt")) {
										hasReqtifyExportedDocument = true;
										break;
									}
								}
								if (!hasReqtifyExportedDocument) {
									log.info("Unsetting automatically the requirement driven nature to " + project);
									RequirementUtils.setRequirementDrivenNature(project, false);
								}
							}
						}
					}
				}
				catch (CoreException ce) {
					// A failure while walking the delta or changing a nature is only logged, and
					// the remaining projects in the delta are skipped.
					log.error(ce);
				}
			}

		}, IResourceChangeEvent.POST_BUILD);		
	}

	/**
	 * This method is called when the plug-in is stopped
	 */
	public void stop(BundleContext context) throws Exception {
		// The shared instance is cleared before the superclass stops the bundle.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 */
	public static ReqtifyRequirementPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given plug-in
	 * relative path.
	 * 
	 * @param path
	 *            the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	/**
	 * On first use, one ViewerFilterExtension is created for every configuration element of every
	 * extension contributed to the extension point, in registry order, which is the order the
	 * filter consults them.
	 */
	public static List<ViewerFilterExtension> getViewerFilterExtensionCache() {
		if (viewerFilterExtensionCache == null) {
			viewerFilterExtensionCache = new ArrayList<ViewerFilterExtension>();
			
			IExtensionRegistry xRegistry = Platform.getExtensionRegistry();
			IExtensionPoint xExtensionPoint = xRegistry.getExtensionPoint(ViewerFilterExtension.EXTENSION_POINT_ID);	
			IExtension[] extensions = xExtensionPoint.getExtensions();
			for (int i = 0; i < extensions.length; i++){
				IConfigurationElement[] elements = extensions[i].getConfigurationElements();
				for (int j = 0; j < elements.length; j++) {
					ViewerFilterExtension extension = new ViewerFilterExtension(elements[j]);
					viewerFilterExtensionCache.add(extension);
				}
			}		
		}		
		return viewerFilterExtensionCache;
	}

}
