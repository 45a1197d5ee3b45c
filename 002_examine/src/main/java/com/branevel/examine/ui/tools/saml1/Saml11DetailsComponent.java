/*
 * Tab sheet holding the four editors of a SAML 1.1 assertion body: subject, conditions, advice and
 * statements. Each editor is created on first access through its getter and then cached. Because
 * of this, initUI and later callers such as the tool view share one instance and read what the
 * user entered. initUI adds the tabs through the getters, so all four editors exist once
 * construction finishes.
 */
package com.branevel.examine.ui.tools.saml1;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.vaadin.ui.TabSheet;

public class Saml11DetailsComponent extends TabSheet {

    public static final String TAB_SUBJECT = I18nHelper.str("subject");
    public static final String TAB_CONDITIONS = I18nHelper.str("conditions");
    public static final String TAB_ADVICE = I18nHelper.str("advice");
    public static final String TAB_STMTS = I18nHelper.str("statements");

    private SubjectComponent subjectComponent;
    private ConditionsComponent conditionsComponent;
    private AdviceComponent adviceComponent;
    private StatementsComponent statementsComponent;

    public Saml11DetailsComponent() {
        initUI();
    }

    private void initUI() {
        setSizeFull();

        setStyleName("minimal");

        // The tabs appear in the order they are added here; the null argument means no icon.
        addTab(getSubjectComponent(), TAB_SUBJECT, null);
        addTab(getConditionsComponent(), TAB_CONDITIONS, null);
        addTab(getAdviceComponent(), TAB_ADVICE, null);
        addTab(getStatementsComponent(), TAB_STMTS, null);
    }

    public SubjectComponent getSubjectComponent() {
        if (subjectComponent == null) {
            subjectComponent = new SubjectComponent();
        }
        return subjectComponent;
    }

    public ConditionsComponent getConditionsComponent() {
        if (conditionsComponent == null) {
            conditionsComponent = new ConditionsComponent();
        }
        return conditionsComponent;
    }

    public AdviceComponent getAdviceComponent() {
        if (adviceComponent == null) {
            adviceComponent = new AdviceComponent();
        }
        return adviceComponent;
    }

    public StatementsComponent getStatementsComponent() {
        if (statementsComponent == null) {
            statementsComponent = new StatementsComponent();
        }
        return statementsComponent;
    }
}
