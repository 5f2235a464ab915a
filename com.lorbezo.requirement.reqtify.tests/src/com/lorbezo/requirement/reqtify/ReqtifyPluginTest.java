package com.lorbezo.requirement.reqtify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lorbezo.requirement.Document;
import com.lorbezo.requirement.Project;
import com.lorbezo.requirement.Requirement;
import com.lorbezo.requirement.RequirementUtils;
import com.lorbezo.requirement.Section;
import com.lorbezo.requirement.reqtify.analyzer.ReqtifyAnalyzer;
import com.lorbezo.requirement.reqtify.content.DefaultRequirementLabelProvider;
import com.lorbezo.requirement.reqtify.content.ReqtifyNavigatorContentProvider;
import com.lorbezo.requirement.reqtify.content.preferences.PreferenceConstants;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.navigator.CommonViewer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The plug-in's jobs, run inside the IDE workbench on real workspace projects. The project's commands
 * in the Reqtify export copy "OUT/my demo.rqtf" (its Reqtify project) to a file named after their
 * arguments; REQ_001's own command touches OUT/own.
 */
public class ReqtifyPluginTest {

	static final String REQT = """
			<project>
			  <document id="SRS">
			    <attribute name="reqtify.project.path" value="OUT/my demo.rqtf"/>
			    <attribute name="reqtify.command" value="cp ${project.path} OUT/${element.id}"/>
			    <attribute name="command.navigateToOrigin" value="cp ${project.path} OUT/origin-${element.id}"/>
			    <section id="1" shortDescription="Introduction">
			      <requirement id="REQ_001" shortDescription="Start-up">
			        <text>The system shall start.</text>
			        <attribute name="command.navigateToOrigin" value="touch OUT/own"/>
			      </requirement>
			      <section id="1.1">
			        <requirement id="REQ_002"><text>The system shall log.</text></requirement>
			      </section>
			    </section>
			    <section id="2" shortDescription="2"/>
			  </document>
			</project>""";

	@Rule
	public TemporaryFolder out = new TemporaryFolder();

	@Before
	public void writeReqtifyProject() throws Exception {
		Files.writeString(out.newFile("my demo.rqtf").toPath(), "rqtf");
	}

	@After
	public void closeEditors() {
		page().closeAllEditors(false);
	}

	IFile create(String project, String path, String contents) throws Exception {
		IProject iproject = ResourcesPlugin.getWorkspace().getRoot().getProject(project);
		if (!iproject.exists()) {
			iproject.create(null);
			iproject.open(null);
		}
		IFile file = iproject.getFile(path);
		if (file.getParent() instanceof IFolder && !file.getParent().exists()) {
			((IFolder) file.getParent()).create(true, true, null);
		}
		contents = contents.replace("OUT", out.getRoot().getPath());
		file.create(new ByteArrayInputStream(contents.getBytes(StandardCharsets.UTF_8)), true, null);
		return file;
	}

	static void waitFor(BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			while (Display.getCurrent().readAndDispatch()) {
			}
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Lets the workspace build, its jobs end and the UI handle what they sent. */
	static void settle() throws Exception {
		Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
		Thread.sleep(1000);
		while (Display.getCurrent().readAndDispatch()) {
		}
	}

	static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	static Document document(IFile file) {
		return (Document) RequirementUtils.getHierarchicalElement(RequirementUtils.getTraceabilityProject(file.getProject()), file);
	}

	/** Opens the Reqtify Navigator, expanded, while a file of the given project is edited. */
	static CommonViewer navigator(IFile edited) throws Exception {
		waitFor(() -> RequirementUtils.hasRequirementDrivenNature(edited.getProject()));
		IDE.openEditor(page(), edited);
		CommonViewer viewer = ((CommonNavigator) page().showView("com.lorbezo.requirement.reqtify.navigator")).getCommonViewer();
		viewer.refresh();
		viewer.expandAll();
		return viewer;
	}

	static String labels(TreeItem[] items) {
		StringBuilder labels = new StringBuilder();
		for (TreeItem item : items) {
			labels.append(labels.length() > 0 ? ", " : "").append(item.getText());
			if (item.getItemCount() > 0) {
				labels.append("[").append(labels(item.getItems())).append("]");
			}
		}
		return labels.toString();
	}

	@Test
	public void natureFollowsTheReqtFiles() throws Exception {
		IFile first = create("nature", "first.reqt", REQT);
		IFile second = create("nature", "second.reqt", REQT);
		IProject project = first.getProject();
		waitFor(() -> RequirementUtils.hasRequirementDrivenNature(project));
		first.delete(true, null);
		settle();
		assertTrue(RequirementUtils.hasRequirementDrivenNature(project));
		second.delete(true, null);
		waitFor(() -> !RequirementUtils.hasRequirementDrivenNature(project));
	}

	@Test
	public void analyzerReadsTheExportAndCopiesItsAttributesOnce() throws Exception {
		IFile file = create("analyzer", "first.reqt", REQT);
		create("analyzer", "second.reqt", REQT);
		Project model = RequirementUtils.getTraceabilityProject(file.getProject());
		Document document = document(file);
		assertEquals(2, model.getDocuments().size());
		assertSame(model, document.getProject());
		assertEquals(3, model.getAttributes().size());
		Requirement requirement = (Requirement) ((Section) document.getChildren().get(0)).getChildren().get(0);
		assertEquals("The system shall start.", requirement.getTexts().get(0).getValue());
		assertNull(new ReqtifyAnalyzer().extractHierarchicalElement(create("analyzer", "bad.reqt", "<project>")));
	}

	@Test
	public void navigatorShowsTheRequirementsOfTheEditedProject() throws Exception {
		create("view", "requirements.reqt", REQT);
		IFile hidden = create("hidden", "notes.txt", "notes");
		CommonViewer viewer = navigator(create("view", "notes.txt", "notes"));
		assertEquals("view[requirements.reqt[1 Introduction[REQ_001 Start-up, 1.1[REQ_002 The system shall log.]], 2]]",
				labels(viewer.getTree().getItems()));
		settle();
		IDE.openEditor(page(), hidden);
		waitFor(() -> labels(viewer.getTree().getItems()).matches("hidden(\\[.*\\])?"));
	}

	@Test
	public void contentNeedsTheNature() throws Exception {
		IFile file = create("content", "requirements.reqt", REQT);
		ReqtifyNavigatorContentProvider provider = new ReqtifyNavigatorContentProvider();
		waitFor(() -> provider.hasChildren(file));
		Object[] sections = provider.getChildren(file);
		assertEquals(2, sections.length);
		assertEquals(2, provider.getChildren(sections[0]).length);
		assertFalse(provider.hasChildren(sections[1]));
		RequirementUtils.setRequirementDrivenNature(file.getProject(), false);
		waitFor(() -> !provider.hasChildren(file));
		assertEquals(0, provider.getChildren(file).length);
	}

	@Test
	public void treePathLabelsOfDocumentsSectionsAndRequirements() throws Exception {
		Document document = document(create("labels", "requirements.reqt", REQT));
		Section introduction = (Section) document.getChildren().get(0);
		Section untitled = (Section) introduction.getChildren().get(1);
		DefaultRequirementLabelProvider provider = new DefaultRequirementLabelProvider();
		ViewerLabel documentLabel = label(provider, document);
		assertEquals("SRS", documentLabel.getText());
		assertSame(documentLabel.getImage(), label(provider, document).getImage());
		assertEquals("1 Introduction", label(provider, introduction).getText());
		assertEquals("2", label(provider, document.getChildren().get(1)).getText());
		assertEquals("1.1", label(provider, untitled).getText());
		ViewerLabel requirement = label(provider, introduction.getChildren().get(0));
		assertEquals("REQ_001 Start-up", requirement.getText());
		assertEquals("The system shall start.", requirement.getTooltipText());
		assertNotNull(requirement.getImage());
		assertEquals("REQ_002 The system shall log.", label(provider, untitled.getChildren().get(0)).getText());
		provider.dispose();
		assertTrue(documentLabel.getImage().isDisposed());
	}

	static ViewerLabel label(DefaultRequirementLabelProvider provider, Object element) {
		ViewerLabel label = new ViewerLabel(null, null);
		provider.updateLabel(label, new TreePath(new Object[] { element }));
		return label;
	}

	@Test
	public void filterKeepsReqtifyResourcesAndTheEditedProject() throws Exception {
		IFile file = create("filter", "docs/requirements.reqt", REQT);
		IFile notes = create("filter", "src/notes.txt", "notes");
		IProject other = create("filter-other", "shown.txt", "").getProject();
		NonReqtifyResourceFilter filter = new NonReqtifyResourceFilter();
		assertTrue(filter.select(null, null, file));
		assertTrue(filter.select(null, null, file.getParent()));
		assertTrue(filter.select(null, null, document(file)));
		assertTrue(filter.select(null, null, other.getFile("shown.txt")));
		assertFalse(filter.select(null, null, notes));
		assertFalse(filter.select(null, null, notes.getParent()));
		assertFalse(filter.select(null, null, file.getProject()));
		IDE.openEditor(page(), notes);
		assertTrue(filter.select(null, null, file.getProject()));
		assertFalse(filter.select(null, null, other));
	}

	@Test
	public void navigateToReqtifyRunsTheProjectCommandOnTheSelectedRequirement() throws Exception {
		IFile file = create("open", "requirements.reqt", REQT);
		CommonViewer viewer = navigator(create("open", "notes.txt", "notes"));
		Object requirement = ((Section) document(file).getChildren().get(0)).getChildren().get(0);
		MenuItem item = contextMenuItem(viewer, requirement);
		viewer.setSelection(new StructuredSelection(file));
		assertFalse(item.isEnabled());
		viewer.setSelection(new StructuredSelection(requirement));
		assertTrue(item.isEnabled());
		item.notifyListeners(SWT.Selection, new Event());
		waitFor(() -> new File(out.getRoot(), "REQ_001").exists());
	}

	static MenuItem contextMenuItem(CommonViewer viewer, Object selected) {
		viewer.setSelection(new StructuredSelection(selected));
		Menu menu = viewer.getTree().getMenu();
		menu.notifyListeners(SWT.Show, new Event());
		for (MenuItem item : menu.getItems()) {
			if ("Navigate to Reqtify".equals(item.getText())) {
				return item;
			}
		}
		return null;
	}

	@Test
	public void navigateToOriginRunsTheRequirementsCommandElseTheProjects() throws Exception {
		create("origin", "requirements.reqt", REQT);
		new Navigator().navigate(new String[] { "origin", "SRS", "REQ_001" }, null, null);
		new Navigator().navigate(new String[] { "origin", "SRS", "1.1", "REQ_002" }, null, null);
		waitFor(() -> new File(out.getRoot(), "own").exists() && new File(out.getRoot(), "origin-REQ_002").exists());
	}

	@Test
	public void preferencePageStoresTheReqtifyPath() {
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null,
				"com.lorbezo.requirement.reqtify.preferences", null, null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		PreferencePage page = (PreferencePage) dialog.getSelectedPage();
		text(page.getControl()).setText("/opt/reqtify/reqtify");
		assertTrue(page.performOk());
		dialog.close();
		assertEquals("/opt/reqtify/reqtify",
				ReqtifyRequirementPlugin.getDefault().getPreferenceStore().getString(PreferenceConstants.P_PATH));
	}

	static Text text(Control control) {
		if (control instanceof Text) {
			return (Text) control;
		}
		for (Control child : control instanceof Composite ? ((Composite) control).getChildren() : new Control[0]) {
			if (text(child) != null) {
				return text(child);
			}
		}
		return null;
	}
}
