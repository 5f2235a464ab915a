package com.lorbezo.requirement.reqtify;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * Dummy class to deactivate the sorting.
 */
public class NullViewSorter extends ViewerSorter {

	public int compare(Viewer viewer, Object o1, Object o2) {
		return 0;
	}

}
