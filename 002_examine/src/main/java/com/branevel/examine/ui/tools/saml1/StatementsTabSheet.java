/*
 * Holds the statement editors as closable tabs and keeps a map from each tab to its editor, so
 * statements can be collected and closed tabs dropped. The three add methods each build one editor
 * type and pass it to addStatementTab, which adds, selects and registers it. onTabClose, installed
 * as the close handler, undoes both steps. getStatements rebuilds its list from the map on each
 * call.
 */
package com.branevel.examine.ui.tools.saml1;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.tools.saml11.Statement;
import com.vaadin.ui.Component;
import com.vaadin.ui.TabSheet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * TabSheet that can hold one or more of {@link AttributeStatementTab},
 * {@link AuthnStatementTab} or {@link AuthzDecisionStatementTab} components.
 * 
 */
public class StatementsTabSheet extends TabSheet implements TabSheet.CloseHandler {

    public static final String TAB_ATTR_STMT = I18nHelper.str("attribute");
    public static final String TAB_AUTH_STMT = I18nHelper.str("authentication");
    public static final String TAB_AUTHZ_DECN_STMT = I18nHelper.str(
            "authorization.decision");
    
    /**
     * One list reused by getStatements; it is cleared and refilled on each call, so a list a
     * caller got earlier changes too.
     */
    List<Statement> statements;
    /**
     * Keyed by the Tab object that addTab returns; a tab shown but missing here would never yield
     * a statement.
     */
    Map<TabSheet.Tab, IStatementTab> stmtTabs;
    
    public StatementsTabSheet() {
        
        initValues();
        setCloseHandler(this);
    }

    private void initValues() {
        statements = new ArrayList<Statement>();
        stmtTabs = new HashMap<TabSheet.Tab, IStatementTab>();
    }

    public List<Statement> getStatements() {

        statements.clear();

        // Follows the HashMap's iteration order, which need not match the order the tabs were
        // added.
        for (IStatementTab tab : stmtTabs.values()) {
            statements.add(tab.getStatement());
        }

        return statements;
    }
    
    private void addStatementTab(IStatementTab stmtTab, String label) {

        TabSheet.Tab tab = addTab(stmtTab, label, null);
        tab.setClosable(true);
        // Selecting the new tab brings the editor just added to the front.
        setSelectedTab(stmtTab);

        stmtTabs.put(tab, stmtTab);
    }

    public void addAttributeTab() {

        AttributeStatementTab stmtComp = new AttributeStatementTab();
        addStatementTab(stmtComp, TAB_ATTR_STMT);
    }

    public void addAuthnTab() {

        AuthnStatementTab stmtComp = new AuthnStatementTab();
        addStatementTab(stmtComp, TAB_AUTH_STMT);
    }

    public void addAuthzTab() {

        AuthzDecisionStatementTab stmtComp = new AuthzDecisionStatementTab();
        addStatementTab(stmtComp, TAB_AUTHZ_DECN_STMT);
    }

    @Override
    public void onTabClose(TabSheet tabsheet, Component tabContent) {
        
        // the map is keyed by tab, so look it up before the content is removed
        TabSheet.Tab tab = getTab(tabContent);
        removeComponent(tabContent);
        stmtTabs.remove(tab);
    }
}
