/*
 * Request tree viewer that adds XOP include support in two places. An AddXopIncludeButton is
 * appended after the inherited toolbar components. An AddXopIncludeAction is appended to the
 * context actions of XML element nodes; other node types keep only the default actions.
 */
package com.branevel.examine.ui.projects.soap.scenario.request;

import com.branevel.examine.ui.tools.xml.XmlTreeViewerWithToolBar;
import com.branevel.examine.ui.tools.xml.actions.DefaultXmlTreeViewerActionHandler;
import com.branevel.examine.ui.utils.tree.TreeItem;
import com.branevel.examine.ui.utils.tree.XMLItemType;
import com.vaadin.event.Action;
import com.vaadin.ui.Component;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

public class RequestXmlTreeViewerWithToolBar extends XmlTreeViewerWithToolBar {
    
    Component[] reqComponents;
    
    @Override
    protected Component[] getToolbarActions() {
        Component[] actions = super.getToolbarActions();
        Component[] requestActions = getRequestActions();
        return (Component[])ArrayUtils.addAll(actions, requestActions);
    }
    
    private Component[] getRequestActions() {
        // Built once and kept in a field, so repeated toolbar requests reuse the same button
        // instance.
        if(reqComponents == null) {
            reqComponents = new Component[] {
                    new AddXopIncludeButton()
            };
        }
        return reqComponents;
    }
    
    @Override
    protected DefaultXmlTreeViewerActionHandler getActionHandler() {
        // Each call returns a new handler bound to this viewer.
        return new DefaultXmlTreeViewerActionHandler(this) {
            @Override
            public Action[] getTreeActions(TreeItem item) {
                Action[] defActions = super.getTreeActions(item);
                List<Action> allActions = new ArrayList<Action>();
                allActions.addAll(Arrays.asList(defActions));
                
                XMLItemType itemType = (XMLItemType)item.getType();
                // The cast needs the tree item's type to be an XMLItemType; only elements get the
                // extra action.
                if(itemType == XMLItemType.XMLElement) {
                    allActions.addAll(getRequestXmlElementActions());
                }
                return allActions.toArray(new Action[allActions.size()]);
            }
            
            private List<Action> getRequestXmlElementActions() {
                List<Action> reqElActs = new ArrayList<Action>();
                reqElActs.add(new AddXopIncludeAction());
                return reqElActs;
            }
        };
    }
    
}
