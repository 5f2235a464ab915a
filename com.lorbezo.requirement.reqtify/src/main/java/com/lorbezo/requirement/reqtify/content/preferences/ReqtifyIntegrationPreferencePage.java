/*
 * Builds a workbench preference page with one file-chooser field that edits the executable path in
 * the plugin's preference store. The constructor binds the store before any field editors exist,
 * so the editor can load from and save to that store.
 */
package com.lorbezo.requirement.reqtify.content.preferences;

import com.lorbezo.requirement.reqtify.ReqtifyRequirementPlugin;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.FileFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class ReqtifyIntegrationPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	
	protected static Log log = LogFactory.getLog(ReqtifyIntegrationPreferencePage.class.getName());

	public ReqtifyIntegrationPreferencePage() {
		super(FieldEditorPreferencePage.GRID);
		
		//Must set the preference store on the page
		setPreferenceStore(ReqtifyRequirementPlugin.getDefault().getPreferenceStore());
		//the description is shown at the very top
		setDescription("Reqtify Integration Preferences");
	}

	/**
	 * @see FieldEditorPreferencePage#createFieldEditors()
	 */
	protected void createFieldEditors() {

        // The ampersand makes the following letter a keyboard mnemonic for the label; the editor
        // writes its text under P_PATH when the page is applied.
        addField(new FileFieldEditor(PreferenceConstants.P_PATH, 
                "&Reqtify executable path:",
                getFieldEditorParent()));
		
	}

	
	/**
	 * The workbench passed in is not kept, since the page needs no workbench state.
	 */
	public void init(IWorkbench workbench) {

	}
		
}
