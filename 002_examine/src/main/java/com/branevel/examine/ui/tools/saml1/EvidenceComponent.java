/*
 * Collects the evidence for an authorization decision. Two link buttons open dialogs, and each
 * dialog adds either one assertion editor or one assertion-ID reference editor to this layout.
 * Every added editor is tracked in the matching list and receives a delete callback that removes
 * it from both the list and the layout. getEvidence walks both lists at call time and returns a
 * new Evidence object. In it, all assertions come first and the ID references follow, each group
 * in the order its editors were added.
 */
package com.branevel.examine.ui.tools.saml1;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.tools.saml11.Evidence;
import com.branevel.examine.ui.utils.LinkButton;
import com.branevel.examine.ui.utils.dialogs.InputDialog;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.VerticalLayout;

import java.util.ArrayList;
import java.util.List;

public class EvidenceComponent extends VerticalLayout {
    public static final String LBL_ASSERT = I18nHelper.str("assertion");
    public static final String LBL_ASSERT_ID_REF = I18nHelper.str("assertion.id.reference");

    public static final String ICON_ADD = "/icons/add.gif";

    /**
     * Both lists are created in the constructor, after initUI, and they mirror the editors shown
     * in this layout.
     */
    List<AssertionComponent> assertComps;
    List<AssertionIDRefComponent> assertIdRefComps;

    public EvidenceComponent() {
        initUI();
        assertComps = new ArrayList<AssertionComponent>();
        assertIdRefComps = new ArrayList<AssertionIDRefComponent>();
    }

    private void initUI() {
        setSpacing(true);
        setMargin(true);
        addButtons();
    }

    private void addButtons() {
        HorizontalLayout hl = new HorizontalLayout();
        hl.setSpacing(true);

        LinkButton btnAssert = new LinkButton(LBL_ASSERT, ICON_ADD,
                new Button.ClickListener() {

            @Override
            public void buttonClick(Button.ClickEvent event) {
                showAddAssertionDialog();
            }
        });
        hl.addComponent(btnAssert);

        LinkButton btnAssertIdRef = new LinkButton(LBL_ASSERT_ID_REF, ICON_ADD,
                new Button.ClickListener() {

            @Override
            public void buttonClick(Button.ClickEvent event) {
                showAddAssertionIdRefDialog();
            }
        });
        hl.addComponent(btnAssertIdRef);

        addComponent(hl);
    }

    private void showAddAssertionIdRefDialog() {
        // Only handleOk adds an editor; it builds the reference editor from the entered text, adds
        // it and then closes the dialog.
        InputDialog dlg = new InputDialog(I18nHelper.str("add.assertion.id.reference")) {

            @Override
            protected void handleOk() {
                AssertionIDRefComponent comp = new AssertionIDRefComponent(){

                    @Override
                    protected void deleteComponent() {
                        // The editor's delete hook calls the outer method by name, because 'this'
                        // here is the editor itself.
                        removeAssertionIdRefComponent(this);
                    }
                };
                comp.setAssertionInfo(getValue());

                addAssertionIdReferenceComponent(comp);

                close();
            }
        };
        ExamineApp.get().getMainWindow().addWindow(dlg);
    }

    private void removeAssertionIdRefComponent(AssertionIDRefComponent component) {
        // Finds the editor with indexOf, removes it by that index, and then takes it out of the
        // layout.
        assertIdRefComps.remove(assertIdRefComps.indexOf(component));
        removeComponent(component);
    }

    private void addAssertionIdReferenceComponent(AssertionIDRefComponent comp) {
        if (assertIdRefComps == null) {
            assertIdRefComps = new ArrayList<AssertionIDRefComponent>();
        }
        // Tracked so that getEvidence picks it up, and appended at the end of the layout below the
        // buttons.
        assertIdRefComps.add(comp);
        addComponent(comp);
    }

    private void showAddAssertionDialog() {
        // Same pattern as the ID-reference dialog: on OK the assertion from the dialog is put into
        // a new editor, the editor is added and the dialog is closed.
        AssertionDialog dlg = new AssertionDialog(){

            @Override
            protected void handleOk() {
                AssertionComponent comp = new AssertionComponent(){

                    @Override
                    protected void deleteComponent() {
                        removeAdviceAssertionComponent(this);
                    }
                };
                comp.setAssertionInfo(getAssertion());

                addAdviceAssertionComponent(comp);

                close();
            }
        };
        ExamineApp.get().getMainWindow().addWindow(dlg);
    }

    private void removeAdviceAssertionComponent(AssertionComponent component) {
        assertComps.remove(assertComps.indexOf(component));
        removeComponent(component);
    }

    /**
     * Public, so an editor built elsewhere can be added; it is then included by getEvidence like
     * one added through the dialog.
     */
    public void addAdviceAssertionComponent(AssertionComponent comp) {
        assertComps.add(comp);
        addComponent(comp);
    }

    public Evidence getEvidence() {
        Evidence ev = new Evidence();
        for (AssertionComponent assertComp : assertComps) {
            ev.getAssertions().add(assertComp.getAssertion());
        }

        for (AssertionIDRefComponent idRefComp : assertIdRefComps) {
            // Each ID reference is taken from the editor's getName value.
            ev.getAssertionIdRefs().add(idRefComp.getName());
        }

        return ev;
    }
}
