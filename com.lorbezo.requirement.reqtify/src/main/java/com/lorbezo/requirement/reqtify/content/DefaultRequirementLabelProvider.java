/*
 * Supplies the text and image for tree nodes that are workspace projects, documents, sections and
 * requirements, through the tree-path entry point updateLabel and through the plain getText and
 * getImage pair. Default images for sections and requirements are created once in the constructor.
 * Every other image this class creates is cached in iconToImageMap, keyed by a document's filename
 * or by an element's icon string, so each key yields one image. Custom icons are looked up first
 * through the plugin's image descriptors and then, for strings starting with "/", as files under
 * the workspace root. dispose releases the default images and every cached image.
 */
package com.lorbezo.requirement.reqtify.content;

import com.lorbezo.requirement.Document;
import com.lorbezo.requirement.HierarchicalElement;
import com.lorbezo.requirement.Requirement;
import com.lorbezo.requirement.Section;
import com.lorbezo.requirement.Text;
import com.lorbezo.requirement.reqtify.ReqtifyRequirementPlugin;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.common.util.EList;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ITreePathLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

public class DefaultRequirementLabelProvider extends LabelProvider implements ITreePathLabelProvider {

    protected static Log        log                 = LogFactory.getLog(DefaultRequirementLabelProvider.class);

    private Image       requirementImage;
    private Image       sectionImage;
    /**
     * Images created by this provider, keyed by document filename or icon string; the provider
     * owns them and disposes them all in dispose, so a caller that disposed one would leave a dead
     * image in the cache.
     */
    protected Map<String,Image>    iconToImageMap  = new HashMap<String,Image>();

    public DefaultRequirementLabelProvider() {
        super();
        // Both default images are created eagerly, so each instance holds two native image handles
        // until dispose runs.
        this.requirementImage = ReqtifyRequirementPlugin.getImageDescriptor(ReqtifyRequirementPlugin.IMG_REQUIREMENT).createImage();
        this.sectionImage = ReqtifyRequirementPlugin.getImageDescriptor(ReqtifyRequirementPlugin.IMG_SECTION).createImage();
    }
    
    /**
     * Only the last segment of the path decides the label; an element of any other type leaves the
     * label unchanged.
     */
    public void updateLabel(ViewerLabel label, TreePath elementPath) {    
        Object modelElement = elementPath.getLastSegment();
        
        if( modelElement instanceof IProject ) {
            IProject project = (IProject) elementPath.getLastSegment();
            label.setText(project.getName());              
            // The project image belongs to the workbench's shared images, so it is neither cached
            // nor disposed here.
            Image image = PlatformUI.getWorkbench().getSharedImages().getImage(IDE.SharedImages.IMG_OBJ_PROJECT);
            label.setImage(image);
        }
        else if( modelElement instanceof Document ) {
            Document document = (Document) elementPath.getLastSegment();
            label.setText(document.getId());
            
            String iconPath = document.getIcon();
            Image image = null;
            
            // With no icon set, the editor registry picks an image from the filename, so documents
            // of the same file type share a look; caching by filename means repeated refreshes
            // reuse one image instead of creating a new one each time.
            if( iconPath == null ) {
                image = iconToImageMap.get(document.getFilename());
                if( image == null ) {
                    ImageDescriptor imageDescriptor = 
                        ReqtifyRequirementPlugin.getDefault().getWorkbench().getEditorRegistry().getImageDescriptor(document.getFilename());
                    image = imageDescriptor.createImage();
                    iconToImageMap.put(document.getFilename(), image);
                }
            }
            else {
                // getImage supplies fallback images only for requirements and sections, so an icon
                // that cannot be loaded can leave this label without an image.
                image = getImage(document);
            }
            label.setImage(image);
        }
        else if( modelElement instanceof Section ) {
            Section section = (Section) elementPath.getLastSegment();
            String id = section.getId();
            String shortDescription =section.getShortDescription();

            // equalsIgnoreCase returns false for a null description, so null falls through to the
            // last branch. Example: id "S1" with description "s1" shows "S1", while description
            // "Scope" shows "S1 Scope".
            if( id.equalsIgnoreCase(shortDescription) ) {
                label.setText(id);                
            }
            else if( shortDescription != null ) {
                label.setText(id + " " + shortDescription);
            }
            else {
                label.setText(id);
            }
            
            Image image = null;

            // A set icon still ends at sectionImage if getImage cannot load it.
            if( section.getIcon() == null ) {                
                image = sectionImage;
            }
            else {
                image = getImage(section);
            }
            label.setImage(image);
        }
        else if( modelElement instanceof Requirement ) {
            Requirement requirement = (Requirement) elementPath.getLastSegment();
            String tooltip = null;

            // The first text's value becomes the tooltip, or the label suffix when there is no
            // short description.
            EList<Text> texts = requirement.getTexts();
            if( texts != null && texts.size() > 0 ) {
                tooltip = texts.get(0).getValue();
            }
            
            StringBuffer labelText = new StringBuffer(requirement.getId());
            String description = requirement.getShortDescription();
            // The tooltip is set only when the description is shown, because otherwise the text is
            // already in the label. Example: id "R1", empty description and first text "Shall log"
            // gives the label "R1 Shall log" and no tooltip.
            if( description != null && description.length() > 0) {
                labelText.append(" ");
                labelText.append(description);
                label.setTooltipText(tooltip);
            }
            else if( tooltip != null ) {
                labelText.append(" ");
                labelText.append(tooltip);
            }
            
            label.setText(labelText.toString());

            Image image = null;
            if( requirement.getIcon() == null ) {
                image = requirementImage;
            }
            else {
                image = getImage(requirement);
            }
            label.setImage(image);
        }
    }

    /**
     * Applies the same text rules as updateLabel for callers that pass a bare element; any other
     * element gets an empty string rather than null.
     */
    @Override
    public String getText(Object element) {

        if( element instanceof IProject ) {
            IProject project = (IProject) element;
            return project.getName();
        }
        else if( element instanceof Document ) {
            Document document = (Document) element;
            return document.getId();
        }
        else if( element instanceof Section ) {
            Section section = (Section) element;
            String id = section.getId();
            String shortDescription =section.getShortDescription();

            if( id.equalsIgnoreCase(shortDescription) ) {
                return id;
            }
            else if( shortDescription != null ) {
                return id + " " + shortDescription;
            }
            else {
                return id;
            }
        }
        else if( element instanceof Requirement ) {
            Requirement requirement = (Requirement) element;
            StringBuffer labelText = new StringBuffer(requirement.getId());
            String description = requirement.getShortDescription();
            if( description != null && description.length() > 0) {
                labelText.append(" ");
                labelText.append(description);
            }
            else {
                // The first text stands in for a missing or empty short description, as in
                // updateLabel.
                EList<Text> texts = requirement.getTexts();
                if( texts != null && texts.size() > 0 ) {
                    labelText.append(" ");
                    labelText.append(texts.get(0).getValue());
                }
            }
            return labelText.toString();
        }            
        else {
            return "";
        }
    }

    /**
     * Resolves an element's icon string by trying the cache, then the plugin's image descriptors,
     * then a file under the workspace root; exceptions from either load are swallowed. If the icon
     * is empty or fails to load, requirements and sections get their default image and anything
     * else gets null. Failed lookups are not cached, so they are retried on every call.
     */
    public Image getImage(Object object) {

        if( object instanceof HierarchicalElement ) {
            HierarchicalElement hierarchicalElement = (HierarchicalElement) object;
            String icon = hierarchicalElement.getIcon();
            if( icon != null && icon.length() > 0 ) {
        
                log.debug("Trying to load icon: " + icon);
                
                Image image = iconToImageMap.get(icon);
                if( image != null ) {
                    return image;
                }
                
                try {
                    ImageDescriptor imageDescriptor = ReqtifyRequirementPlugin.getImageDescriptor(icon);
                    // A null descriptor gives a null image instead of an exception, so the
                    // workspace-path attempt below still runs.
                    image = imageDescriptor != null ? imageDescriptor.createImage() : null;
                }
                catch( Exception e ) {
                    // no worries
                }
                
                if( image != null ) {
                    log.debug("Found icon: " + icon);
                    iconToImageMap.put(icon, image);
                    return image;
                }
                
                // A leading slash marks a path relative to the workspace root: the root's portable
                // string is joined with the icon and loaded through a "file:/" URL.
                if( icon.startsWith("/")) {
                    try {
                        IPath root = Platform.getLocation();
                        IPath path = new Path(root.toPortableString() + icon);
                        ImageDescriptor imageDescriptor = ReqtifyRequirementPlugin.getImageDescriptor("file:/" + path.toPortableString());
                        image = imageDescriptor.createImage();
                        if( image != null ) {
                            log.debug("Found icon: " + path.toPortableString());
                            // Stored under the raw icon string, not the resolved path, so the next
                            // lookup hits the cache check above.
                            iconToImageMap.put(icon, image);
                            return image;
                        }
                    }
                    catch( Exception e ) {
                        // no worries
                    }
                }
            }
            
            if( hierarchicalElement instanceof Requirement ) {
                return requirementImage;
            }
            else if( hierarchicalElement instanceof Section ) {
                return sectionImage;
            }
        }
        return null;
    }
    
    /**
     * Dispose of the allocated resources
     */
    @Override
    public void dispose() {
        // Nulling each field after disposing means a second call to dispose does not dispose the
        // same default image twice.
        if( sectionImage != null ) {
            sectionImage.dispose();
            sectionImage = null;
        }
        if( requirementImage != null ) {
            requirementImage.dispose();
            requirementImage = null;
        }
        if( iconToImageMap != null ) {
            Collection<Image> images = iconToImageMap.values();
            if( images != null ) {
                for( Image image : images ) {
                    image.dispose();
                    image = null;
                }
            }
        }
        iconToImageMap = null;
        super.dispose();
    }
}
