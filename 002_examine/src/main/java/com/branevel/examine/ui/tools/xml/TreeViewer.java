/*
 * Shows XML as a tree that XmlTreeBuilder builds from a dom4j document parsed from the input
 * string. The tree is rebuilt whenever a RefreshXmlTreeEvent arrives on the application's event
 * router. The builder owns both the Tree component and the document, so getCurrentXml serializes
 * the builder's document rather than returning the last input string. Each load is followed by
 * expanding all nodes.
 */
package com.branevel.examine.ui.tools.xml;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.events.EventSubscriber;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.utils.xml.XmlUtils;
import com.branevel.examine.ui.projects.events.RefreshXmlTreeEvent;
import com.branevel.examine.ui.utils.tree.TreeUtils;
import com.branevel.examine.ui.utils.tree.XmlTreeBuilder;
import com.vaadin.ui.Panel;
import com.vaadin.ui.Tree;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Displays XML as a tree of elements, attributes, and textual content.
 * 
 */
@SuppressWarnings("serial")
public class TreeViewer extends Panel implements IXmlViewer
{
    public static final String PARSE_ERR = I18nHelper.str("error.parsing.xml.string");
    private XmlTreeBuilder treeBuilder;
    public static final Logger log = LoggerFactory.getLogger(TreeViewer.class);
    public static final String STYLE_NAME = "xml-tree-view";
    
    public TreeViewer() {
            init();
    }
    private void init() {
            treeBuilder = new XmlTreeBuilder();
            initUI();
	    // Subscribes during construction; handleRefreshTree does not check which tree an event
	    // concerns, so each subscribed viewer rebuilds from the event's document.
	    ExamineApp.get().getEventRouter().addSubscriber(this);
    }
    
    /**
     * Runs from the constructor through init, after treeBuilder exists; an override therefore runs
     * before its own class's field initialisers and must call super to add the tree.
     */
    protected void initUI() {
            setSizeFull();
            Tree tree = getTree();
            tree.addStyleName(STYLE_NAME);
            addComponent(tree);
            expandAll();
    }
    
	@EventSubscriber(RefreshXmlTreeEvent.class)
	public void handleRefreshTree(RefreshXmlTreeEvent evt) {
		treeBuilder.setDataSource(evt.getDoc());
		expandAll();
	}
    
    public boolean canDisplay(String xml) {
            // The whole string is parsed just to check it; empty or unparseable input throws
            // instead of returning false, so this never returns false and the caller shows
            // PARSE_ERR as a warning.
            if (!StringUtils.isEmpty(xml) && XmlUtils.getDom4JDocument(xml) != null)
                    return true;
            throw new CannotDisplayXmlException(PARSE_ERR);
    }
    
    public void displayXml(String req) {
            Document doc = XmlUtils.getDom4JDocument(req);
            // If parsing fails, the previous tree is left unchanged.
            if (doc != null) {
                    treeBuilder.setDataSource(doc);
                    expandAll();
            }
    }

    public String getCurrentXml() {
            return treeBuilder.getDocumentAsXml();
    }
    
    public void clear() {
	    getTree().removeAllItems();
    }

    public void collapseAll() {
            TreeUtils.collapseAll(getTree());
    }
    
    public void expandAll() {
            TreeUtils.expandAll(getTree());
    }
    
    public Tree getTree() {
            return treeBuilder.getXmlTree();
    }
    
}
