/*
 * Launches an external Reqtify process for the hierarchical element currently selected in a
 * viewer. selectionChanged passes structured selections to updateSelection, which records the
 * element id and its owning project and enables the action. run later reads the command template
 * and project path from that project's attributes, substitutes both placeholders, and executes the
 * result. run relies on updateSelection having stored a project first.
 */
package com.lorbezo.requirement.reqtify.content;

import com.lorbezo.requirement.Attribute;
import com.lorbezo.requirement.HierarchicalElement;
import com.lorbezo.requirement.Project;
import com.lorbezo.requirement.reqtify.ReqtifyRequirementPlugin;
import com.lorbezo.requirement.reqtify.analyzer.ReqtifyAnalyzer;

import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

public class OpenReqtifyAction extends Action implements
        ISelectionChangedListener {

    /**
     * Placeholder tokens that run replaces inside each word of the command attribute.
     */
    private static final String $_PROJECT_PATH = "${project.path}";
    private static final String $_ELEMENT_ID = "${element.id}";
    
    protected static Log log = LogFactory.getLog(OpenReqtifyAction.class.getName());

    protected ISelectionProvider selectionProvider;
    protected Project project;
    protected String hierarchicalElementId;

    public OpenReqtifyAction(String text) {
        super(text);
    }

    @Override
    public String getDescription() {
        return "Navigate to Reqitfy";
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return ReqtifyRequirementPlugin.getImageDescriptor(ReqtifyRequirementPlugin.IMG_REQTIFY);
    }
    
    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.action.Action#run()
     */
    @Override
    public void run() {

        try {
            String projectPath = null;
            String command = null;
            // The scan stops once both attributes have been seen, so a later attribute with either
            // name is ignored; before that point, a repeated name overrides the earlier value.
            Iterator<Attribute> iterator = project.getAttributes().iterator();
            while( iterator.hasNext() ) {
                Attribute attribute = iterator.next();
                if( log.isDebugEnabled() ) {
                    log.debug("Attribute: " + attribute.getName() + " = " + attribute.getValue());
                }
                if( ReqtifyAnalyzer.COMMAND.equals(attribute.getName())) {
                    command = attribute.getValue();
                }
                else if( ReqtifyAnalyzer.PROJECT_PATH.equals(attribute.getName())) {
                    projectPath = attribute.getValue();
                }
                
                if( projectPath != null && command != null ) 
                    break;
            }
            
            // Nothing is launched unless both the command and the project path attributes were
            // found.
            if( projectPath != null && command != null ) {
                // Splitting happens before substitution, so a project path or id containing spaces
                // stays a single argument. For example, "reqtify -p ${project.path} -r
                // ${element.id}" with path "/w/p.rqtf" and id "R1" yields {"reqtify", "-p",
                // "/w/p.rqtf", "-r", "R1"}.
                String[] arguments = command.trim().split("\\s+");
                for( int i = 0; i < arguments.length; i++ ) {
                    arguments[i] = arguments[i].replace($_ELEMENT_ID, this.hierarchicalElementId).replace($_PROJECT_PATH, projectPath);
                }
                // The substituted whole string is only used for the debug log; exec receives the
                // argument array.
                command = command.replace($_ELEMENT_ID, this.hierarchicalElementId);                
                command = command.replace($_PROJECT_PATH, projectPath);
                log.debug("Connecting to Reqtify with command: " + command);
                Runtime.getRuntime().exec(arguments);
            }
        }
        catch (Exception e) {
            log.error("Could not launch Reqtify !", e);
        }
    }

    public void selectionChanged(SelectionChangedEvent event) {

        this.selectionProvider = event.getSelectionProvider();

        // Selections that are not structured disable the action.
        if( event.getSelection() instanceof IStructuredSelection ) {
            this.setEnabled(updateSelection((IStructuredSelection) event.getSelection()));
        }
        else {
            this.setEnabled(false);
        }
    }

    public boolean updateSelection(IStructuredSelection selection) {

        boolean enable = false;

        // Each HierarchicalElement in the selection overwrites the stored id and project, so with
        // several selected the last one is used. Other object types are skipped, and the action is
        // enabled if at least one element matched.
        Iterator<?> iterator = selection.iterator();
        while( iterator.hasNext() ) {
            Object object = iterator.next();

            if( object instanceof HierarchicalElement) {
                HierarchicalElement hierarchicalElement = (HierarchicalElement) object;
                this.hierarchicalElementId = hierarchicalElement.getId();
                this.project = hierarchicalElement.getDocument().getProject();
                enable = true;
            }
        }

        return enable;
    }
}
