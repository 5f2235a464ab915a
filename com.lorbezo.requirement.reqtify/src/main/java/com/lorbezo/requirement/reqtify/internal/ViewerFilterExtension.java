package com.lorbezo.requirement.reqtify.internal;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * A class to represent a ViewerFilter Extension (extension point)
 *
 */
public class ViewerFilterExtension {

	protected static Log log = LogFactory.getLog(ViewerFilterExtension.class.getName());

	/**
	 * ID of the ViewerFilter extension point
	 */
	public static final String EXTENSION_POINT_ID = "com.lorbezo.requirement.reqtify.viewerFilter";  
	
	/**
	 * Name of the Attribute that contains the class name of the viewer Filter
	 */
	public static final String CLASS_ATTRIBUTE = "class"; 
	
	/**
	 * The view filter configured via the element provided
	 */
	protected ViewerFilter filter;

	/**
	 * Constructs a new extension for the given element
	 * 
	 * @param configElement the viewer filter configuration element for which we will build the filter extension
	 */
	public ViewerFilterExtension(IConfigurationElement configElement) {
		try {
			filter = (ViewerFilter)configElement.createExecutableExtension(CLASS_ATTRIBUTE);
		} catch (Exception ex) {
            log.error("Could not create ViewerFilter !", ex);
		}
	}
	
	/**
	 * Use this to retrieve the viewer filter in order to use it
	 * 
	 * @return the viewer filter associated to this extension, or null if it could not be created
	 */
	public ViewerFilter getFilter() {
		return filter;
	}
}
