/*
 * Shows the selected suite's name in an editable field next to Save and Close controls, with
 * creation date, modification date and type in a row below. loadData remembers the suite id and
 * fills the field and labels from the stored suite. Save later looks the suite up again by that
 * id, writes the edited name and saves it through the test suite manager. Close does not touch the
 * suite; it fires a DisplayInitialViewEvent on the event router. The layout is built once in the
 * constructor, so loadData can run many times for different suites.
 */
package com.branevel.examine.ui.tests;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.Constants;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.tests.TestSuite;
import com.branevel.examine.domain.tests.TestSuiteManager;
import com.branevel.examine.ui.common.events.DisplayInitialViewEvent;
import com.branevel.examine.ui.utils.LinkButton;
import com.branevel.examine.ui.utils.ResourceUtils;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import java.util.Iterator;

import org.apache.commons.lang.StringUtils;

/**
 * The header of the test suite detail view. Shows the name, the creation and
 * modification dates and the type of a test suite, and lets the name be saved.
 *
 */
public class TestSuiteDetailHeaderComponent extends VerticalLayout {

    public static final String STYLE_NAME = "testsuite-detail-header";
    public static final String ERR_EMPTY_NAME = I18nHelper.str("test.suite.name.cannot.be.empty");
    public static final String LBL_CREATED = I18nHelper.str("b.created.b");
    public static final String LBL_MOD = I18nHelper.str("b.modified.b");
    public static final String LBL_NAME = I18nHelper.str("b.name.b");
    public static final String LBL_TYPE = I18nHelper.str("b.type.b");
    public static final String BTN_SAVE = I18nHelper.str("save");
    public static final String BTN_CLOSE = I18nHelper.str("close");

    private TextField tfName;
    public static final String ICON_SAVE = "/icons/save.gif";
    /**
     * This is set only by loadData when given a non-null id. Before that, Save finds no suite and
     * shows a warning.
     */
    private Long suiteId;
    public static final String CAPTION = I18nHelper.str("test.suite.configuration");
    private Label lblCreateDate;
    private Label lblModDate;
    private Label lblSuiteType;

    public TestSuiteDetailHeaderComponent() {
        initUI();
    }

    private void initUI() {
        setSpacing(true);
        setMargin(false, false, false, true);

        addCaption();
        addHeader();
        addDateInfo();
    }

    protected void addCaption() {
        Label lblHdr = new Label(CAPTION);
        lblHdr.addStyleName(STYLE_NAME);

        addComponent(lblHdr);
    }

    protected void addHeader() {
        HorizontalLayout hlName = new HorizontalLayout();
        hlName.setWidth("85%");
        hlName.setHeight("50px");
        hlName.setSpacing(true);

        // CONTENT_XHTML makes the label render its translated text as XHTML, so markup in that
        // string is displayed as formatting.
        Label lbl = new Label(LBL_NAME, Label.CONTENT_XHTML);
        lbl.setWidth("40px");
        hlName.addComponent(lbl);

        tfName = new TextField();
        tfName.setWidth("250px");
        hlName.addComponent(tfName);

        // The spacer has an expand ratio of 1 and takes all the spare width. This pushes Save and
        // Close to the right end of the 85% wide row.
        Label spacer = new Label("");
        hlName.addComponent(spacer);
        hlName.setExpandRatio(spacer, 1f);

        Button btnSave = new Button(BTN_SAVE);
        btnSave.setIcon(ResourceUtils.getIcon(ICON_SAVE));
        btnSave.setWidth("100px");
        btnSave.addListener(new Button.ClickListener() {

            @Override
            public void buttonClick(Button.ClickEvent event) {
                saveTestSuite();
            }
        });
        hlName.addComponent(btnSave);

        LinkButton btnCancel = new LinkButton(BTN_CLOSE, new Button.ClickListener() {

            @Override
            public void buttonClick(Button.ClickEvent event) {
                ExamineApp.get().getEventRouter().fire(new DisplayInitialViewEvent());
            }
        });
        hlName.addComponent(btnCancel);

        // Alignment is set per component, so this loop runs after every component has been added.
        // It centres each one inside the 50px high row.
        Iterator<Component> iter = hlName.getComponentIterator();
        while(iter.hasNext()) {
            Component next = iter.next();
            hlName.setComponentAlignment(next, Alignment.MIDDLE_CENTER);
        }

        addComponent(hlName);
    }

    /**
     * Builds one row of three label pairs (created, modified, type), separated by 100px blank
     * labels.
     */
    private void addDateInfo() {
        HorizontalLayout hl = new HorizontalLayout();
        hl.setSpacing(true);
        Label lblCreated = new Label(LBL_CREATED, Label.CONTENT_XHTML);
        lblCreated.setWidth("50px");
        hl.addComponent(lblCreated);

        lblCreateDate = new Label();
        lblCreateDate.setWidth("200px");
        hl.addComponent(lblCreateDate);

        Label lblSpacer = new Label("");
        lblSpacer.setWidth("100px");
        hl.addComponent(lblSpacer);

        Label lblMod = new Label(LBL_MOD, Label.CONTENT_XHTML);
        lblMod.setWidth("50px");
        hl.addComponent(lblMod);

        lblModDate = new Label();
        lblModDate.setWidth("200px");
        hl.addComponent(lblModDate);

        lblSpacer = new Label("");
        lblSpacer.setWidth("100px");
        hl.addComponent(lblSpacer);
        
        Label lblType = new Label(LBL_TYPE, Label.CONTENT_XHTML);
        lblType.setWidth("50px");
        hl.addComponent(lblType);

        lblSuiteType = new Label();
        lblSuiteType.setWidth("200px");
        hl.addComponent(lblSuiteType);

        addComponent(hl);
    }

    public void loadData(Long suiteId) {
        // A null id changes nothing, so the previously shown suite stays on screen.
        if (suiteId != null) {
            this.suiteId = suiteId;
            TestSuite suite = TestSuiteUtil.getSuiteForId(suiteId);
            // For an unknown id the field and labels keep their old values, but suiteId already
            // points at the new id, so a later Save warns that the suite was not found.
            if (suite != null) {
                String name = suite.getName();
                tfName.setValue(name);

                // Both dates go through the shared FRIENDLY_DT_FMT format from Constants, so they
                // display alike.
                String cdt = Constants.FRIENDLY_DT_FMT.format(suite.getDateCreated());
                lblCreateDate.setValue(cdt);

                String mdt = Constants.FRIENDLY_DT_FMT.format(suite.getDateModified());
                lblModDate.setValue(mdt);

                // The label is given the type object itself and shows it through its string form.
                lblSuiteType.setValue(suite.getType());
            }
        }
    }

    /** Save the test suite name through the test suite manager. */
    private void saveTestSuite() {
        // StringUtils.isEmpty is true only for null or "", so a name of three spaces passes this
        // check and is saved.
        if(StringUtils.isEmpty((String)tfName.getValue())) {
            ExamineApp.get().showWarning(ERR_EMPTY_NAME);
        }
        else {
            String suiteName = (String)tfName.getValue();
            // The suite is fetched again rather than kept from loadData, so the save applies the
            // new name to the suite as currently stored.
            TestSuite ts = suiteId == null ? null : TestSuiteUtil.getSuiteForId(suiteId);
            if (ts == null) {
                ExamineApp.get().showWarning(I18nHelper.str("test.suite.not.found"));
                return;
            }
            ts.setName(suiteName);
            // save...
            TestSuiteManager tsMgr = TestSuiteUtil.getTestSuiteManager();
            tsMgr.saveTestSuite(ts);

            // The tray message appears only after saveTestSuite returns. If the save throws, no
            // success message is shown.
            ExamineApp.get().showTrayMessage(I18nHelper.str("successfully.updated.test.suite.0", suiteName));
        }
    }
}
