/*
 * Parses a WSDL file into a dom4j Document, keeps it in wsdlDoc, and shows it first as formatted
 * XML in a CodeMirror editor. The header's tree and XML buttons re-render that same stored
 * document, and each view replaces the contents of the container. The header and the container are
 * created lazily by their getters, and initUI places the header above the container.
 */
package com.branevel.examine.ui.projects.soap.scenario.overview;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.utils.xml.XmlFormattingUtils;
import com.branevel.examine.ui.utils.LinkButton;
import com.branevel.examine.ui.utils.ResourceUtils;
import com.branevel.examine.ui.utils.tree.XmlTreeBuilder;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Tree;
import com.vaadin.ui.VerticalLayout;

import java.io.File;
import java.util.Collection;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.vaadin.codemirror.CodeMirror;
import org.vaadin.codemirror.client.ui.CodeStyle;

/**
 * Shows the WSDL file in different formats (xml, tree).
 */
public class WsdlInfoComponent extends VerticalLayout {

    public static final String ICON_TREE = "/icons/hierarchical.gif";
    public static final String ICON_FORMATTED = "/icons/tag.gif";

    private VerticalLayout vlWsdlContainer;
    private HorizontalLayout hlHeader;

    /**
     * The last document that parsed successfully. The header buttons read it when clicked, so they
     * do nothing before the first successful parse, and a later failed parse leaves the old
     * document in place.
     */
    private Document wsdlDoc;
    
    private static final Logger log = LoggerFactory.getLogger(WsdlInfoComponent.class);

    public WsdlInfoComponent() {
        initUI();
    }

    private void initUI() {
        setMargin(true);
        setSpacing(true);

        addComponent(getHeader());
        addComponent(getWsdlContainer());
        // An expand ratio of 1 gives the container all the height the header does not use.
        setExpandRatio(getWsdlContainer(), 1);
    }

    /**
     * Displays the WSDL.
     * 
     * @param wsdlFile
     */
    public void displayWsdl(final File wsdlFile) {
        // A missing file is only logged, and the view keeps whatever it showed before.
        if (wsdlFile.exists()) {
            try {
                // A new reader is created for every call, so no parser state carries over between
                // files.
                Document document = createReader().read(wsdlFile);
                if (document != null) {
                    // The document is stored before rendering, so the header buttons can switch
                    // views later without parsing the file again.
                    wsdlDoc = document;
                    // Default format.
                    showFormattedWsdl(wsdlDoc);
                }
            } catch (DocumentException e) {
                log.error(I18nHelper.str("error.parsing.wsdl.file.0", wsdlFile.getAbsolutePath()), e); //$NON-NLS-1$
            } catch (SAXException e) {
                log.error(I18nHelper.str("error.parsing.wsdl.file.0", wsdlFile.getAbsolutePath()), e); //$NON-NLS-1$
            }
        } else {
            log.error(I18nHelper.str("file.0.does.not.exist", wsdlFile.getAbsolutePath())); //$NON-NLS-1$
        }
    }

    /**
     * Turning off external general and parameter entities and external DTD loading keeps parsing
     * within the file's own content. If the parser does not support one of these features,
     * setFeature throws SAXException, which reaches displayWsdl's handler.
     */
    private SAXReader createReader() throws SAXException {
        SAXReader reader = new SAXReader();
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return reader;
    }

    protected void showTreeWsdl(Document wsdlDoc) {
        if (wsdlDoc != null) {
            getWsdlContainer().removeAllComponents();
            XmlTreeBuilder builder = new XmlTreeBuilder();
            builder.setDataOnItem(false);
            builder.setDataSource(wsdlDoc);
            // Each switch to the tree view builds a new tree from the stored document.
            final Tree tree = builder.getXmlTree();
            getWsdlContainer().addComponent(tree);
            // Called after the tree is added to the container, so every branch starts open.
            expandAll(tree);
        }
    }

    protected void showFormattedWsdl(Document wsdlDoc) {
        if (wsdlDoc != null) {
            getWsdlContainer().removeAllComponents();
            // The document is serialized again on each switch to this view, through
            // XmlFormattingUtils.
            String wsdlStr = XmlFormattingUtils.getFormattedXml(wsdlDoc);
            CodeMirror tfWsdl = new CodeMirror(I18nHelper.str("wsdl"), CodeStyle.XML);
            tfWsdl.setWidth("99%");
            tfWsdl.setHeight("400px");
            tfWsdl.setValue(wsdlStr);
            getWsdlContainer().addComponent(tfWsdl);
        }
    }

    /**
     * On the first call this creates the container, sizes it to fill the space, and adds it to
     * this layout; later calls return the same instance.
     */
    private VerticalLayout getWsdlContainer() {
        if (vlWsdlContainer == null) {
            vlWsdlContainer = new VerticalLayout();
            vlWsdlContainer.setSizeFull();
            addComponent(vlWsdlContainer);
        }
        
        return vlWsdlContainer;
    }

    private HorizontalLayout getHeader() {
        if (hlHeader == null) {
            hlHeader = new HorizontalLayout();
            hlHeader.setSpacing(true);

            Label lblViewAs = new Label(I18nHelper.str("view.as")); //$NON-NLS-1$
            hlHeader.addComponent(lblViewAs);

            final LinkButton btnTree = new LinkButton(I18nHelper.str("tree"),
                                                 ResourceUtils.getIcon(ICON_TREE),
                                                 new Button.ClickListener() {
                                                     public void buttonClick(Button.ClickEvent event) {
                                                         showTreeWsdl(wsdlDoc);
                                                     }
                                                 });
            hlHeader.addComponent(btnTree);

            final LinkButton btnFormatted = new LinkButton(I18nHelper.str("xml"),
                                                      ResourceUtils.getIcon(ICON_FORMATTED),
                                                      new Button.ClickListener() {
                                                          public void buttonClick(Button.ClickEvent event) {
                                                              showFormattedWsdl(wsdlDoc);
                                                          }
                                                      });
            hlHeader.addComponent(btnFormatted);
        }
        
        return hlHeader;
    }

    private void expandAll(final Tree tree) {
        // Each root is expanded together with all its descendants; a null collection of roots
        // skips the loop.
        Collection rootItems = tree.rootItemIds();
        if (rootItems != null) {
            for (Object root : rootItems) {
                tree.expandItemsRecursively(root);
            }
        }
    }
}
