/*
 * Builds the form tab for one SAML 1.1 authorization decision statement: a resource URI text
 * field, a decision-type select, and link buttons that either append action editors or open an
 * evidence dialog. Nothing is read while the user edits. getStatement, the IStatementTab entry
 * point, walks the widgets and assembles a new AuthorizationDecisionStatement on each call. Action
 * editors are kept both as children of this layout and in actionComps, and each editor's delete
 * callback removes it from both. The evidence dialog is created on first open and then reused, so
 * evidence entered earlier is still there when it is reopened.
 */
package com.branevel.examine.ui.tools.saml1;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.tools.saml11.AuthorizationDecisionStatement;
import com.branevel.examine.domain.tools.saml11.Statement;
import com.branevel.examine.ui.utils.LinkButton;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.NativeSelect;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AuthzDecisionStatementTab extends VerticalLayout implements IStatementTab {
    /**
     * Label texts are looked up once when the class is initialised and stay fixed for its
     * lifetime.
     */
    public static final String LBL_RES_URI = I18nHelper.str("resource.uri");
    public static final String LBL_DECN_TYPE = I18nHelper.str("decision.type");
    public static final String LBL_EVIDENCE = I18nHelper.str("evidence");
    public static final String LBL_ACTION = I18nHelper.str("action");

    /**
     * Holds the statement from the most recent build; each call to getAuthzStatement replaces it.
     */
    private AuthorizationDecisionStatement stmt;

    private TextField tfResource;
    private NativeSelect selDecType;
    
    /**
     * Stays null until the first action is added, which is why getAuthzStatement checks it for
     * null.
     */
    private List<ActionComponent> actionComps;

    private static final String ICON_ADD = "/icons/add.gif";
    private static final String ICON_EVIDENCE = "/icons/stamp.png";

    /**
     * Null until the user first clicks the evidence button; after that the same dialog instance is
     * reused.
     */
    private EvidenceDialog evidenceDialog;

    public AuthzDecisionStatementTab() {
        initUI();
    }

    /**
     * Starts from a new statement each time, so actions from an earlier build are never carried
     * over; actions are added to the new statement in the order their editors were created.
     */
    private AuthorizationDecisionStatement getAuthzStatement() {
        stmt = new AuthorizationDecisionStatement();

        stmt.setResource((String) tfResource.getValue());
        // The cast holds because the select offers only DecisionType constants, starts at
        // INDETERMINATE and disallows a null selection.
        stmt.setDecisionType((AuthorizationDecisionStatement.DecisionType) selDecType.getValue());
        // the evidence dialog only exists once the user has opened it
        stmt.setEvidence(evidenceDialog != null ? evidenceDialog.getEvidence() : null);
        if (actionComps != null && !actionComps.isEmpty()) {
            for (ActionComponent actionComp : actionComps) {
                stmt.getActions().add(actionComp.getAction());
            }
        }
        return stmt;
    }

    private void initUI() {
        setMargin(true);
        setSpacing(true);

        addResource();

        addDecisionType();

        // Button row for actions and evidence; action editors added later are appended to this
        // vertical layout, so they appear below this row.
        HorizontalLayout hl = new HorizontalLayout();
        hl.setSpacing(true);
        hl.setMargin(true, false, false, false);
        LinkButton btn = new LinkButton(LBL_ACTION, ICON_ADD,
                new Button.ClickListener() {

            @Override
            public void buttonClick(Button.ClickEvent event) {
                addAction();
            }
        });
        hl.addComponent(btn);
        btn = new LinkButton(LBL_EVIDENCE, ICON_EVIDENCE,
                new Button.ClickListener() {

            @Override
            public void buttonClick(Button.ClickEvent event) {
                showEvidenceDialog();
            }
        });
        hl.addComponent(btn);
        addComponent(hl);
    }

    /**
     * Reusing the same dialog keeps the evidence list the user already built; each click adds it
     * to the main window again.
     */
    private void showEvidenceDialog() {
        if (evidenceDialog == null) {
            evidenceDialog = new EvidenceDialog();
        }

        ExamineApp.get().getMainWindow().addWindow(evidenceDialog);
    }

    private void addAction() {
        // Inside the anonymous editor 'this' is the editor, so removal from the tab's layout needs
        // the qualified outer reference; removal from both the list and the layout keeps
        // getAuthzStatement from reading a deleted action.
        ActionComponent actionComp = new ActionComponent(){

            @Override
            protected void deleteAction() {
                actionComps.remove(this);
                AuthzDecisionStatementTab.this.removeComponent(this);
            }
        };

        addComponent(actionComp);
        // The list is created on the first add; a delete can only come from a later user click, by
        // which time the list exists.
        if (actionComps == null) {
            actionComps = new ArrayList<ActionComponent>();
        }
        actionComps.add(actionComp);
    }

    private void addDecisionType() {
        HorizontalLayout hl = new HorizontalLayout();
        hl.setSpacing(true);
        Label lbl = new Label(LBL_DECN_TYPE);
        hl.addComponent(lbl);
        selDecType = new NativeSelect("", Arrays.asList(AuthorizationDecisionStatement.DecisionType.values()));
        selDecType.setNullSelectionAllowed(false);
        // Preselecting INDETERMINATE means a decision type is set even if the user never touches
        // the select.
        selDecType.select(AuthorizationDecisionStatement.DecisionType.INDETERMINATE);
        selDecType.setWidth("300px");
        hl.addComponent(selDecType);
        hl.setComponentAlignment(lbl, Alignment.BOTTOM_CENTER);
        addComponent(hl);
    }

    private void addResource() {
        HorizontalLayout hl = new HorizontalLayout();
        hl.setSpacing(true);
        hl.addComponent(new Label(LBL_RES_URI));
        tfResource = new TextField();
        tfResource.setWidth("500px");
        hl.addComponent(tfResource);
        addComponent(hl);
    }

    /**
     * Each call builds a fresh statement from the current widget values.
     */
    @Override
    public Statement getStatement() {
        return getAuthzStatement();
    }
}
