/*
 * Adds one "Navigate to Reqtify" action to the context menu of a common navigator view. init
 * records the view part hosting the navigator. On its first call, fillContextMenu creates the
 * action, registers it as a selection listener on the navigator's viewer and gives it the current
 * selection, then reuses that one instance for every later menu. init has to run before the first
 * menu is filled for the action to follow the selection.
 */
package com.lorbezo.requirement.reqtify.content;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.navigator.CommonActionProvider;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.navigator.ICommonActionExtensionSite;
import org.eclipse.ui.navigator.ICommonViewerWorkbenchSite;

/**
 * Contribute the reqtify actions to the Reqtify navigator
 */
public class OpenReqtifyActionProvider extends CommonActionProvider {
    
    protected static Log log = LogFactory.getLog(OpenReqtifyActionProvider.class.getName());
    
    /**
     * Stays null when the site is not a workbench view site; the action is then still added to the
     * menu but never receives a selection.
     */
    protected IViewPart activeViewPart;
    protected OpenReqtifyAction openReqtifyAction;
    
    public void init(ICommonActionExtensionSite site) {

        ICommonViewerWorkbenchSite workbenchSite = null;

        if( site.getViewSite() instanceof ICommonViewerWorkbenchSite ) {
            workbenchSite = (ICommonViewerWorkbenchSite) site.getViewSite();
        }

        if( workbenchSite != null && workbenchSite.getPart() != null &&
            workbenchSite.getPart() instanceof IViewPart ) {
            activeViewPart = (IViewPart) workbenchSite.getPart();
        }
    }
    
    @Override
    public void fillContextMenu(IMenuManager menu) {

        if( openReqtifyAction == null ) {
            // Created lazily once per provider, so the listener is registered only once.
            openReqtifyAction = new OpenReqtifyAction("Navigate to Reqtify");
            if( activeViewPart instanceof CommonNavigator ) {
                ((CommonNavigator) activeViewPart).getCommonViewer().addSelectionChangedListener(openReqtifyAction);
                ISelection selection = ((CommonNavigator) activeViewPart).getCommonViewer().getSelection();
                if( selection instanceof IStructuredSelection ) {
                    // The listener hears only later changes, so the selection already present when
                    // the menu first opens is passed in here.
                    openReqtifyAction.updateSelection((IStructuredSelection) selection);
                }
            }
        }

        menu.add(openReqtifyAction);
        super.fillContextMenu(menu);
    }
}
