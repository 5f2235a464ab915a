/*
 * Decides which explorer items stay visible so that only Reqtify content is shown. Filters
 * registered as extensions are asked first, and any one of them can keep an item. Otherwise the
 * element's type decides. A project is kept only if it holds the file in the active editor, and
 * `.reqt` files, folders analysed for the `reqt` extension and model elements are kept. A part
 * listener attached to the active page refreshes the explorer whenever an editor is activated or
 * closed, so the project test is re-run for the new editor.
 */
package com.lorbezo.requirement.reqtify;

import com.lorbezo.requirement.HierarchicalElement;
import com.lorbezo.requirement.RequirementUtils;
import com.lorbezo.requirement.reqtify.internal.ViewerFilterExtension;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;

public class NonReqtifyResourceFilter extends ViewerFilter {

	protected static Log log = LogFactory.getLog(NonReqtifyResourceFilter.class.getName());

	public boolean select(Viewer viewer, Object parent, Object element) {
		// We first look for registered viewerFilterExtensions in plugin.xml
		// files.
		List<ViewerFilterExtension> viewerFilterExtensionCache = ReqtifyRequirementPlugin
				.getViewerFilterExtensionCache();
		// Extension filters can only add items; when all of them reject an item, the type rules
		// below still apply.
		for (ViewerFilterExtension viewerFilterExtension : viewerFilterExtensionCache) {
			if (viewerFilterExtension.getFilter().select(viewer, parent, element)) {
				return true;
			}
		}
		if (element instanceof IProject) {
			// We return true for the project of the file open in the active editor.
			IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			if (workbenchWindow == null) {
				return false;
			}
			IWorkbenchPage workbenchPage = workbenchWindow.getActivePage();
			if (workbenchPage == null) {
				return false;
			}
			// select runs for every item on every refresh, so removing first keeps the listener
			// registered once on the page instead of piling up copies.
			workbenchPage.removePartListener(listener);
			workbenchPage.addPartListener(listener);
			IEditorPart activeEditor = workbenchPage.getActiveEditor();
			if (activeEditor == null) {
				return false;
			}
			// With no editor open, or an editor whose input is not a workspace file, every project
			// is hidden.
			if (activeEditor.getEditorInput() instanceof FileEditorInput) {
				FileEditorInput editorInput = (FileEditorInput) activeEditor.getEditorInput();
				IFile file = editorInput.getFile();
				if (element.equals(file.getProject())) {
					return true;
				}
			}
			return false;
		}
		else if (element instanceof IFile) {
			IFile file = (IFile) element;
			// The extension comparison is case-sensitive, so "REQT" files are filtered out here.
			if (file != null && "reqt".equals(file.getFileExtension())) {
				return true;
			}
		}
		else if (element instanceof IFolder) {
			IFolder folder = (IFolder) element;
			// A folder is shown only if the requirement utilities report that it is analysed for
			// the `reqt` extension.
			if (RequirementUtils.analyzesResourceWithExtension("reqt", folder)) {
				return true;
			}
		}
		else if (element instanceof HierarchicalElement) {
			// Model elements are always shown, so the requirement tree below a visible item is
			// never filtered.
			return true;
		}

		return false;
	}

	/**
	 * Refreshing the explorer makes the viewer call select again, which re-evaluates which project
	 * matches the newly active editor. Other part events are ignored.
	 */
	protected IPartListener listener = new IPartListener() {

		public void partActivated(IWorkbenchPart part) {
			if (part instanceof IEditorPart) {
				RequirementUtils.refreshExplorer();
			}
		}

		public void partBroughtToTop(IWorkbenchPart part) {
		}

		public void partClosed(IWorkbenchPart part) {
			if (part instanceof IEditorPart) {
				RequirementUtils.refreshExplorer();
			}
		}

		public void partDeactivated(IWorkbenchPart part) {
		}

		public void partOpened(IWorkbenchPart part) {
		}

	};

}
