/*
 * Supplies tree children for a navigator view. A workspace resource in a requirement-driven
 * project expands to the children of its matching traceability Document, while Documents and
 * Sections expand to their own children. hasChildren repeats the same lookup as getChildren but
 * only tests for emptiness, so the two must be changed together.
 */
package com.lorbezo.requirement.reqtify.content;

import com.lorbezo.requirement.Document;
import com.lorbezo.requirement.HierarchicalElement;
import com.lorbezo.requirement.Project;
import com.lorbezo.requirement.RequirementUtils;
import com.lorbezo.requirement.Section;

import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ReqtifyNavigatorContentProvider implements ITreeContentProvider {

    protected static Log log = LogFactory.getLog(ReqtifyNavigatorContentProvider.class.getName());
    
    public void inputChanged(Viewer aViewer, Object aOldInput, Object aNewInput) {
    }
    
    public Object[] getElements(Object aParent) {
        return null;
    }
    
    public Object getParent(Object aChild) {
        return null;
    }
    
    public void dispose() {
    }
    
    /**
     * Resources in projects without the requirement-driven nature, and any other object type,
     * yield an empty array rather than null.
     */
    public Object [] getChildren(Object aParent) {

        if( aParent instanceof IResource ) {
            IResource resource = (IResource)aParent;
            if( RequirementUtils.hasRequirementDrivenNature(resource.getProject()) ) {
                Project traceabilityProject = RequirementUtils.getTraceabilityProject(resource.getProject());
                HierarchicalElement hierarchicalElement = RequirementUtils.getHierarchicalElement(traceabilityProject, resource);
                if( hierarchicalElement instanceof Document ) {
                    return ((Document)hierarchicalElement).getChildren().toArray();
                }                
                // This is the fallback when the resource does not map directly to a Document. It
                // compares the resource's location URI string with each document's filename, which
                // ReqtifyAnalyzer sets to that same string form, and the first match wins.
                Iterator<Document> iterator = traceabilityProject.getDocuments().iterator();
                while(iterator.hasNext()) {
                    Document document = iterator.next();
                    if( resource.getLocationURI().toString().equals(document.getFilename()) ) {
                        return document.getChildren().toArray();
                    }
                }
            }
        }
        else if( aParent instanceof Document ) {
            return ((Document)aParent).getChildren().toArray();
        }
        else if( aParent instanceof Section ) {
            return ((Section)aParent).getChildren().toArray();
        }
        return new Object[0];
    }
    
    /**
     * Mirrors getChildren branch for branch, returning false wherever getChildren would return an
     * empty array.
     */
    public boolean hasChildren(Object aParent) {
        
        if( aParent instanceof IResource ) {
            IResource resource = (IResource) aParent;
            if( RequirementUtils.hasRequirementDrivenNature(resource.getProject()) ) {
                Project traceabilityProject = RequirementUtils.getTraceabilityProject(resource.getProject());
                HierarchicalElement hierarchicalElement = RequirementUtils.getHierarchicalElement(traceabilityProject, resource);
                if (hierarchicalElement instanceof Document) {
                    return !((Document) hierarchicalElement).getChildren().isEmpty();
                }
                Iterator<Document> iterator = traceabilityProject.getDocuments().iterator();
                while(iterator.hasNext()) {
                    Document document = iterator.next();
                    if( resource.getLocationURI().toString().equals(document.getFilename()) ) {
                        return !document.getChildren().isEmpty();
                    }
                }
            }
        }
        else if( aParent instanceof Document ) {
            return !((Document)aParent).getChildren().isEmpty();
        }
        else if( aParent instanceof Section ) {
            return !((Section)aParent).getChildren().isEmpty();
        }
        
        return false;
    }
}
