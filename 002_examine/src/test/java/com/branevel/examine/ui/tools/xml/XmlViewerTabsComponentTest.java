/*
 * Binds a session with no user before each test and unbinds it afterwards. The first test displays
 * a namespaced document in XmlViewerTabsComponent and switches between the tree and raw tabs. It
 * then drives a separate XmlTreeViewerWithToolBar through DefaultXmlTreeViewerActionHandler. Each
 * action opens an InputDialog as a child of the main window, and ok types into that dialog and
 * presses OK. itemOf finds tree items by node name or text, so actions can target a node.
 */
package com.branevel.examine.ui.tools.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.TestApp;
import com.branevel.examine.ui.tools.xml.actions.AddElementAction;
import com.branevel.examine.ui.tools.xml.actions.DefaultXmlTreeViewerActionHandler;
import com.branevel.examine.ui.tools.xml.actions.EditNodeAction;
import com.branevel.examine.ui.utils.dialogs.InputDialog;
import com.branevel.examine.ui.utils.tree.TreeItem;
import com.vaadin.ui.Button;
import com.vaadin.ui.Window;

import java.util.Collections;

import org.dom4j.Node;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The XML viewer of the request and response views: formatted, tree and raw tabs carry the
 * XML across; the tree's actions edit the document.
 */
public class XmlViewerTabsComponentTest {

    /**
     * One prefix, t, is bound to urn:t; element b holds the text "x", which itemOf finds by its
     * text because a dom4j text node has no name.
     */
    static final String XML = "<t:a xmlns:t='urn:t'><t:b>x</t:b></t:a>";

    private ExamineApp app;

    @Before
    public void bind() throws Exception {
        app = TestApp.bind(null);
    }

    @After
    public void unbind() {
        TestApp.unbind(app);
    }

    @Test
    public void tabsCarryTheXmlAndTreeActionsEditIt() {
        XmlViewerTabsComponent tabs = new XmlViewerTabsComponent();
        // The XML is displayed once, so the content seen after each tab switch must have been
        // handed over by the component.
        tabs.display(XML);
        tabs.setSelectedTab(tabs.getTreeXmlView());
        assertSame(tabs.getTreeXmlView(), tabs.getCurrentViewer());
        tabs.setSelectedTab(tabs.getRawXmlView());
        assertTrue(tabs.getCurrentViewer().getCurrentXml().contains("<t:b>x</t:b>"));

        XmlTreeViewerWithToolBar tree = new XmlTreeViewerWithToolBar();
        tree.displayXml(XML);
        DefaultXmlTreeViewerActionHandler handler = new DefaultXmlTreeViewerActionHandler(tree);
        // The edit action on the text node "x" opens an input dialog; ok("y") then replaces the
        // text, which the next assertion checks.
        handler.handleAction(new EditNodeAction(), tree.getTree(), itemOf(tree, "x"));
        ok("y");
        assertTrue(tree.getCurrentXml(), tree.getCurrentXml().contains("<t:b>y</t:b>"));
        // The action count is taken for element b after the edit, from the same handler.
        assertEquals(6, handler.getActions(itemOf(tree, "b"), tree.getTree()).length);
    }

    /** A name with an undeclared prefix is refused: the dialog stays open, the XML unchanged. */
    @Test
    public void undeclaredPrefixIsRefused() {
        XmlTreeViewerWithToolBar tree = new XmlTreeViewerWithToolBar();
        tree.displayXml(XML);
        // Opens the add-element dialog on b; the first name uses the prefix u, which the document
        // does not declare.
        new DefaultXmlTreeViewerActionHandler(tree).handleAction(new AddElementAction(), tree.getTree(), itemOf(tree, "b"));
        ok("u:c");
        // One child window is still open after the refused name, so the second ok call fills the
        // same dialog.
        assertEquals(1, app.getMainWindow().getChildWindows().size());
        ok("t:c");
        // The new element is appended after b's existing text "x".
        assertTrue(tree.getCurrentXml(), tree.getCurrentXml().contains("<t:b>x<t:c/></t:b>"));
    }

    /**
     * Scans every tree item id and reads its "prop.item" TreeItem. It compares the node's name, or
     * its text when the name is null, and returns the first match. It throws an AssertionError
     * carrying the searched name when no item matches.
     */
    private static Object itemOf(XmlTreeViewerWithToolBar tree, String name) {
        for (Object id : tree.getTree().getItemIds()) {
            TreeItem item = (TreeItem) tree.getTree().getItem(id).getItemProperty("prop.item").getValue();
            if (item != null && name.equals(((Node) item.getData()).getName() != null
                    ? ((Node) item.getData()).getName() : ((Node) item.getData()).getText())) {
                return id;
            }
        }
        throw new AssertionError(name);
    }

    /** Types the value into the open input dialog and presses OK. */
    private void ok(String value) {
        // The loop keeps the last child window; if none is open, dlg stays null and the next line
        // throws a NullPointerException.
        InputDialog dlg = null;
        for (Window w : app.getMainWindow().getChildWindows()) {
            dlg = (InputDialog) w;
        }
        dlg.getTextField().setValue(value);
        Button btn = dlg.getOkButton();
        // Sends the button the "state" variable a browser click would send, so its click listeners
        // run as in a real request.
        btn.changeVariables(btn, Collections.<String, Object>singletonMap("state", true));
    }
}
