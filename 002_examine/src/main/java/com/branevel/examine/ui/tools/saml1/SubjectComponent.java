/*
 * Builds the subject part of a SAML 1.1 form: a name qualifier field and a format choice in a form
 * layout, followed by a SubjectConfirmComponent. getSubject reads these widgets into a new Subject
 * on each call, taking the confirmation from the child component.
 */
package com.branevel.examine.ui.tools.saml1;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.tools.saml11.Subject;
import com.branevel.examine.domain.tools.saml11.SubjectConfirmation;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Select;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import java.util.Arrays;

/**
 * Contains the SAML Subject.
 */
public class SubjectComponent extends VerticalLayout {

    public static final String LBL_NAME_QUAL = I18nHelper.str("name.qualifier");
    public static final String LBL_FORMAT = I18nHelper.str("format");
    
    private TextField tfNameQual;
    private Select selFmt;

    private SubjectConfirmComponent subjConfComponent;

    public SubjectComponent() {

        initUI();
    }

    private void initUI() {

        FormLayout fl = new FormLayout();
        fl.setSpacing(true);
        addNameQualifier(fl);
        addFormat(fl);
        addComponent(fl);

        subjConfComponent = new SubjectConfirmComponent();
        addComponent(subjConfComponent);
    }

    private void addFormat(FormLayout fl) {

        Label lbl = new Label(LBL_FORMAT);
        lbl.setWidth("120px");
        fl.addComponent(lbl);

        // Options come straight from the Subject.Format enum; typing filters them by substring.
        selFmt = new Select("", Arrays.asList(Subject.Format.values()));
        selFmt.setFilteringMode(Select.FILTERINGMODE_CONTAINS);
        selFmt.setWidth("350px");
        // Preselected so getSubject yields Unspecified when the user never touches the choice.
        selFmt.select(Subject.Format.Unspecified);
        fl.addComponent(selFmt);

    }

    private void addNameQualifier(FormLayout fl) {

        fl.setSpacing(true);
        Label lbl = new Label(LBL_NAME_QUAL);
        lbl.setWidth("120px");
        fl.addComponent(lbl);

        tfNameQual = new TextField();
        tfNameQual.setWidth("300px");
        fl.addComponent(tfNameQual);
    }

    public Subject getSubject() {

        Subject subj = new Subject();
        subj.setNameQualifier((String) tfNameQual.getValue());
        subj.setFormat((Subject.Format) selFmt.getValue());

        // Null while no confirmation has been configured or after it was removed, and passed on as
        // such.
        SubjectConfirmation conf = subjConfComponent.getSubjectConfirmation();
        subj.setSubjConfirmation(conf);

        return subj;
    }
}
