/*
 * Dialog for editing one SAML 1.1 subject confirmation: a list of confirmation method rows, a
 * confirmation data text area and a key info component. OK calls handleOk, which copies all of
 * them into the SubjectConfirmation kept in subjConf, then closes. Cancel just closes, leaving
 * subjConf as of the last OK. Method rows live both in vlConfMethods for display and in
 * methodComponents for reading, and the add and remove methods update both together.
 */
package com.branevel.examine.ui.tools.saml1;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.tools.saml11.SubjectConfirmation;
import com.branevel.examine.ui.utils.LinkButton;
import com.branevel.examine.ui.utils.OkCancelButtons;
import com.branevel.examine.ui.utils.dialogs.BaseDialog;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.NativeSelect;
import com.vaadin.ui.TextArea;
import com.vaadin.ui.VerticalLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SubjectConfirmDialog extends BaseDialog {

    public static final String caption = I18nHelper.str(
            "subject.confirmation");
    private TextArea tfConfData;
    private SubjectConfirmKeyInfoComponent keyInfoComp;
    /**
     * Same rows as the children of vlConfMethods; handleOk reads methods only from this list, so a
     * row added to one list alone would be missed or left unread.
     */
    List<SubjConfMethodComponent> methodComponents;
    VerticalLayout vlConfMethods;
    
    /**
     * Null until the first OK; later OKs update this same object instead of making a new one, so
     * holders of the reference see the changes.
     */
    private SubjectConfirmation subjConf;

    public SubjectConfirmDialog() {

        super(caption);
        initUI();
    }

    private void initUI() {

        center();
        setWidth("550px");
        setHeight("450px");

        VerticalLayout vlMain = new VerticalLayout();

        vlMain.setSpacing(true);
        vlMain.setMargin(true);

        addConfirmationMethods(vlMain);
        addConfirmationData(vlMain);
        addKeyInfo(vlMain);

        OkCancelButtons btnOkCan = new OkCancelButtons() {

            protected void ok() {
                // Subclasses that override handleOk are reached through this call.
                handleOk();
                close();
            }

            protected void cancel() {
                close();
            }
        };
        vlMain.addComponent(btnOkCan);

        setContent(vlMain);
    }

    protected void handleOk() {

        if (subjConf == null) {
            subjConf = new SubjectConfirmation();
        }

        subjConf.setConfirmationData((String) tfConfData.getValue());
        subjConf.setKeyInfo(keyInfoComp.getKeyInfo());

        // the dialog is reused, so rebuild the methods instead of appending
        subjConf.getMethods().clear();
        for (SubjConfMethodComponent methodComponent : methodComponents) {
            subjConf.getMethods().add(methodComponent.getMethod());
        }
    }

    private void addConfirmationMethods(VerticalLayout vlMain) {

        vlConfMethods = new VerticalLayout();

        SubjConfMethodComponent comp = new SubjConfMethodComponent();
        // The first row's own button can't delete it, so the dialog starts with one method row
        // that stays.
        comp.disableDelete();
        vlConfMethods.addComponent(comp);

        methodComponents = new ArrayList<SubjConfMethodComponent>();
        methodComponents.add(comp);

        vlMain.addComponent(vlConfMethods);
    }

    private void addConfirmationData(VerticalLayout vlMain) {

        HorizontalLayout hl = new HorizontalLayout();
        hl.setSpacing(true);

        Label lbl = new Label(I18nHelper.str("confirmation.data"));
        lbl.setWidth("120px");
        hl.addComponent(lbl);

        tfConfData = new TextArea();
        tfConfData.setRows(15);
        tfConfData.setColumns(30);
        hl.addComponent(tfConfData);

        vlMain.addComponent(hl);
    }

    private void addKeyInfo(VerticalLayout vlMain) {

        keyInfoComp = new SubjectConfirmKeyInfoComponent();
        vlMain.addComponent(keyInfoComp);
    }

    class SubjConfMethodComponent extends HorizontalLayout {

        public static final String ICON_DEL = "/icons/delete-small.gif";
        public static final String ICON_ADD = "/icons/add.gif";

        private NativeSelect selConfMtd;
        private LinkButton btnDel, btnAdd;

        SubjConfMethodComponent() {

            setWidth("100%");

            Label lbl = new Label(I18nHelper.str("confirmation.method"));
            lbl.setWidth("120px");
            addComponent(lbl);

            SubjectConfirmation.ConfirmMethod[] methods = SubjectConfirmation.ConfirmMethod.values();
            selConfMtd = new NativeSelect("", Arrays.asList(methods));
            // With null selection off and the first enum constant preselected, getMethod returns a
            // constant rather than null.
            selConfMtd.setNullSelectionAllowed(false);
            selConfMtd.select(methods[0]);
            addComponent(selConfMtd);
            // Only the select has a ratio, so it takes the row's spare width while the buttons
            // keep their own size.
            setExpandRatio(selConfMtd, 0.9F);

            btnDel = new LinkButton("", ICON_DEL, new Button.ClickListener() {

                @Override
                public void buttonClick(Button.ClickEvent event) {
                    // Asks the enclosing dialog to remove this row, since only the dialog holds
                    // both row lists.
                    removeConfirmMethodComponent(SubjConfMethodComponent.this);
                }
            });
            addComponent(btnDel);

            btnAdd = new LinkButton("", ICON_ADD, new Button.ClickListener() {

                @Override
                public void buttonClick(Button.ClickEvent event) {
                    // Appends the new row at the end of the list, not after this row.
                    addNewSubjConfComponent();
                }
            });
            addComponent(btnAdd);

            // components is the layout's own child list, so all four children added above line up
            // on the bottom edge.
            for (Component component : components) {
                setComponentAlignment(component, Alignment.BOTTOM_CENTER);
            }
        }

        void disableDelete() {
            btnDel.setEnabled(false);
        }

        SubjectConfirmation.ConfirmMethod getMethod() {
            return (SubjectConfirmation.ConfirmMethod) selConfMtd.getValue();
        }
    }

    /**
     * Adds a new blank {@link SubjConfMethodComponent} component to the dialog.
     */
    private void addNewSubjConfComponent() {

        SubjConfMethodComponent comp = new SubjConfMethodComponent();
        vlConfMethods.addComponent(comp);
        methodComponents.add(comp);

    }

    /**
     * Removes a {@link SubjConfMethodComponent} component from the dialog.
     */
    public void removeConfirmMethodComponent(SubjConfMethodComponent comp) {

        // Keeps at least one row: with two rows, deleting one leaves one, and deleting that last
        // one is ignored.
        if (methodComponents.size() > 1) {

            methodComponents.remove(comp);
            vlConfMethods.removeComponent(comp);
        }
    }

    public SubjectConfirmation getSubjectConfirmation() {
        return subjConf;
    }
}
