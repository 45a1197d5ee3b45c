/*
 * Builds the SAML 1.1 statements editor: a row of three add buttons above a tab sheet that appears
 * only after the first statement is added. Each button asks the lazily created StatementsTabSheet
 * to add one tab of its kind, then calls initTabs, which attaches the sheet to this layout the
 * first time only. getStatements delegates to the same sheet, so it works whether or not any
 * button was pressed.
 */
package com.branevel.examine.ui.tools.saml1;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.tools.saml11.Statement;
import com.branevel.examine.ui.utils.LinkButton;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.VerticalLayout;

import java.util.List;

/**
 * SAML 1.1 statements component.
 */
public class StatementsComponent extends VerticalLayout {

    public static final String ICON_ADD = "/icons/add.gif";
    
    /**
     * Created on demand by getStatementsTabSheet; read it only through that method, since it stays
     * null until the first call.
     */
    private StatementsTabSheet statementsTabSheet;
    private static final String LBL_ATTR = I18nHelper.str("attribute");
    private static final String LBL_AUTHN = I18nHelper.str("authentication");
    private static final String LBL_AUTHZ = I18nHelper.str("authorization.decision");
    
    /**
     * Set by initTabs once the sheet is attached, so later clicks don't add it to the layout a
     * second time.
     */
    private boolean isTabSheetAdded = false;

    public StatementsComponent() {

        initUI();
    }

    private void initUI() {
        setSpacing(true);
        // Margin on the top edge only.
        setMargin(true, false, false, false);
        setSizeFull();
        addStmtButtons();
    }

    /**
     * Returns the statements tab sheet, creating it on first use.
     */
    private StatementsTabSheet getStatementsTabSheet() {

        if (statementsTabSheet == null) {
            statementsTabSheet = new StatementsTabSheet();
        }
        return statementsTabSheet;
    }

    private void addStmtButtons() {

        HorizontalLayout hl = new HorizontalLayout();

        hl.addComponent(new LinkButton(
                LBL_ATTR, ICON_ADD, new Button.ClickListener() {

                    @Override
                    public void buttonClick(Button.ClickEvent event) {
                        getStatementsTabSheet().addAttributeTab();
                        // Runs after the tab is added, so the sheet is never attached while empty.
                        initTabs();
                    }
                }));

        hl.addComponent(new LinkButton(
                LBL_AUTHN, ICON_ADD, new Button.ClickListener() {

                    @Override
                    public void buttonClick(Button.ClickEvent event) {
                        getStatementsTabSheet().addAuthnTab();
                        initTabs();
                    }
                }));

        hl.addComponent(new LinkButton(
                LBL_AUTHZ, ICON_ADD, new Button.ClickListener() {

                    @Override
                    public void buttonClick(Button.ClickEvent event) {
                        getStatementsTabSheet().addAuthzTab();
                        initTabs();
                    }
                }));

        hl.setSpacing(true);
        addComponent(hl);
    }
    
    private void initTabs() {

        if (!isTabSheetAdded) {

            addComponent(getStatementsTabSheet());
            // Only the sheet has a ratio, so it takes all the height left below the button row.
            setExpandRatio(getStatementsTabSheet(), 1);
            isTabSheetAdded = true;
        }
    }

    /**
     * Creates the sheet if no button was ever pressed, in which case the result is an empty list.
     */
    public List<Statement> getStatements() {
        return getStatementsTabSheet().getStatements();
    }
}
