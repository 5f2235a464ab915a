package com.lorbezo.requirement.reqtify;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * A filter contributed to the viewerFilter extension point by the tests: keeps files named shown.txt.
 */
public class ShownFileFilter extends ViewerFilter {

	public boolean select(Viewer viewer, Object parent, Object element) {
		return element instanceof IFile && "shown.txt".equals(((IFile) element).getName());
	}
}
