package com.lorbezo.requirement.reqtify.analyzer;

import com.lorbezo.requirement.Attribute;
import com.lorbezo.requirement.Document;
import com.lorbezo.requirement.HierarchicalElement;
import com.lorbezo.requirement.IAnalyzer;
import com.lorbezo.requirement.Project;
import com.lorbezo.requirement.RequirementFactory;
import com.lorbezo.requirement.RequirementUtils;
import com.lorbezo.requirement.util.RequirementHelper;

import java.io.IOException;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

public class ReqtifyAnalyzer implements IAnalyzer {

    protected static Log log = LogFactory.getLog(ReqtifyAnalyzer.class.getName());

    public static final String PROJECT_PATH             = "reqtify.project.path";
    public static final String COMMAND                  = "reqtify.command";
    public static final String HTTP_SERVER_PORT         = "reqtify.equinox.port";
    public static final String NAVIGATE_TO_ORIGIN_COMMAND = "command.navigateToOrigin";
    
    
    /**
     * Extract an hierarchical element hierarchy from a document
     * @param resource the resource to parse
     * @return a compatible hierarchical element
     */
    public HierarchicalElement extractHierarchicalElement(IResource resource) {
                
        IFile upstreamDocumentFile  = null;
        Document upstreamDocument   = null;
        
        upstreamDocumentFile  = (IFile) resource;
        
        try {
            if( upstreamDocumentFile != null && upstreamDocumentFile.exists() ) {

                // Load the project
                IProject iproject = resource.getProject();
                Project threadLocalProject = RequirementUtils.getTraceabilityProject(iproject);
                
                // Load the reqtify traceability file
                Project traceabilityProject  = RequirementHelper.load(upstreamDocumentFile.getLocation().toFile().getAbsolutePath());           
                if( traceabilityProject != null ) {
                                        
                    // Convert the reqtify traceability object to a more generic Document
                    List<Document> documents = traceabilityProject.getDocuments();
                    if( documents != null && documents.size() > 0 ) {
                        upstreamDocument = documents.get(0);
                        upstreamDocument.setFilename(resource.getLocationURI().toString());
                        
                        // Extract attributes from a Reqtify traceability document
                        this.extractReqtifyAttributes(threadLocalProject, upstreamDocument);
                    }
                }
            }
        }
        catch( IOException e ) {
            log.error("Could not load Reqtify traceability project " + upstreamDocumentFile.getName() + "!", e);
        }
        
        return upstreamDocument;        
    }
    
    /**
     * Extract Reqtify attributes
     * @param threadLocalProject the project model to update with attributes retrieved from the Reqtify query
     * @param upstreamDocument the reqtify traceability file to parse for attributes
     */
    protected void extractReqtifyAttributes(Project threadLocalProject, Document upstreamDocument) {

        assert threadLocalProject != null;
        assert upstreamDocument != null;
        
        boolean found = false;
        
        // Let's see if the project does not already contain the reqtify attributes 
        for( Attribute attribute : threadLocalProject.getAttributes() ) {
            if( PROJECT_PATH.equals(attribute.getName()) ) {
                found = true;
                break;
            }
        }
                
        // Clone the reqtify attributes and associate them with the thread local project
        if( !found ) {
            for( Attribute attribute : upstreamDocument.getAttributes() ) {
                Attribute localAttribute = RequirementFactory.eINSTANCE.createAttribute();
                localAttribute.setName(attribute.getName());
                localAttribute.setValue(attribute.getValue());
                threadLocalProject.getAttributes().add(localAttribute);
            }
        }        
    }

    public String getDefaultArguments() {
        return null;
    }
}
