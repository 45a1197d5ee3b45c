/*
 * Builds the main tab of the new SOAP project form: a required project name field, a choice
 * between a WSDL URL and an uploaded file, and a checkbox asking for scenarios for every WSDL
 * operation. Leaving the URL field or finishing an upload fills an empty project name with a name
 * suggested by the project builder bean. Changing the WSDL source switches between the URL field
 * and the upload widget and announces the choice on the application's event router. Instances must
 * come from get(), which builds the layout before anything reads the fields; the tab container
 * then calls validate() and update() when the form is submitted.
 */
package com.branevel.examine.ui.projects.soap;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.events.EventSubscriber;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.projects.SoapProjectBuilder;
import com.branevel.examine.ui.common.InvalidConfigurationException;
import com.branevel.examine.ui.projects.events.WsdlSourceChangedEvent;
import com.branevel.examine.ui.utils.FileUploadHandler;
import com.branevel.examine.ui.utils.FileUploadedEvent;
import com.vaadin.data.Property;
import com.vaadin.event.FieldEvents;
import com.vaadin.terminal.UserError;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.OptionGroup;
import com.vaadin.ui.TextField;
import com.vaadin.ui.Upload;
import com.vaadin.ui.VerticalLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.branevel.examine.domain.i18n.I18nHelper.str;

public class NewProjectMainTab extends VerticalLayout {

    private Label lblDesc;

    private TextField tfProjName;
    private TextField tfWsdlUrl;
    private Upload uploadComponent;

    private final String LBL_WSDL_SRC = str("wsdl.source");
    private final String LBL_PROJ_NAME = str("project.name");

    public static final String OPT_URL = str("url");
    public static final String OPT_FILE = "File";
    private final String STYLE_WSDL_SRC = "wsdlSource";

    private final String MSG_MISSING_WSDL_URL =
            str("a.valid.wsdl.url.should.be.specified");
    private final String MSG_MISSING_PROJ_NAME =
            str("project.name.should.be.specified");
    private final String MSG_DUP_PROJ_NAME =
            str("project.with.specified.name.already.exists");

    /**
     * One upload handler serves as both the receiver and the listener of the upload widget, and
     * the controller reads the file from it through getUploadReceiver; it is created lazily.
     */
    private FileUploadHandler listener;

    private CheckBox cbCreateScenarios;

    public static final Logger logger =
            LoggerFactory.getLogger(NewProjectMainTab.class);

    /**
     * The constructor is private so every instance goes through get(), which runs initUI before
     * the tab is returned.
     */
    private NewProjectMainTab() {}

    public static NewProjectMainTab get() {
        NewProjectMainTab tab = new NewProjectMainTab();
        tab.initUI();
        return tab;
    }

    private void initUI() {
        setSpacing(true);
        setMargin(true);

        // Order matters: the project name field must exist before the WSDL field, whose blur
        // listener writes a suggested name into it, and the checkbox must exist before update()
        // reads it.
        addProjectName();
        addWsdlSource();
        addIsCreateScenariosForOps();

        // Subscribing registers the annotated handler below, so upload events reach this tab.
        ExamineApp.get().getEventRouter().addSubscriber(this);
    }


    private void addIsCreateScenariosForOps() {
        cbCreateScenarios =
                new CheckBox(str("create.scenarios.for.all.wsdl.operations"));
        addComponent(cbCreateScenarios);
    }


    /**
     * The file name is offered as a project name first. The URL field then shows a localized note
     * with the file name in place of a URL, so the field is no longer empty and validate() accepts
     * it in file mode.
     */
    @EventSubscriber(FileUploadedEvent.class)
    public void handleFileUploadedEvent(FileUploadedEvent evt) {
        if (evt != null) {
            String fname = evt.getFileName();
            suggestProjectName(fname);
            getWsdlUrlTextField().setValue(str("uploaded.file.02", fname));
        }
    }

    /**
     * Only fills the name when the field is empty (null or ""), so a name the user typed is never
     * overwritten, and an empty path changes nothing. For example, leaving the URL field while the
     * name field is empty stores whatever getNewProjectName returns for that URL. A name made only
     * of spaces counts as set.
     */
    private void suggestProjectName(String wsdlPath) {
        logger.debug(str("using.wsdlpath.0.to.suggest.name", wsdlPath));
        String name = getProjectName();
        logger.debug(str("project.name.set.to.0", name));
        if (StringUtils.isEmpty(name)) {
            if (StringUtils.isNotEmpty(wsdlPath)) {
                // update project name...
                String projName =
                        getProjectBuilder().getNewProjectName(wsdlPath);
                tfProjName.setValue(projName);
            }
        } else {
            logger.debug(str("project.name.already.set"));
        }
    }

    /**
     * Looked up from the configuration on each call rather than held in a field.
     */
    private SoapProjectBuilder getProjectBuilder() {
        return ConfigUtil.get().getBean(SoapProjectBuilder.class);
    }

    public String getProjectName() {
        return (String)tfProjName.getValue();
    }

    public String getWsdlUrl() {
        return (String)tfWsdlUrl.getValue();
    }

    /**
     * Both fields are checked on every call, so both errors can show at once, and a field that now
     * passes has its earlier error cleared.
     */
    public void validate() throws InvalidConfigurationException {
        boolean isValid = true;
        TextField tfUrl = getWsdlUrlTextField();
        if (StringUtils.isEmpty(getWsdlUrl())) {
            tfUrl.setComponentError(new UserError(MSG_MISSING_WSDL_URL));
            isValid = false;
        } else {
            tfUrl.setComponentError(null);
        }

        String projName = getProjectName();
        if (StringUtils.isEmpty(projName)) {
            tfProjName.setComponentError(new UserError(MSG_MISSING_PROJ_NAME));
            isValid = false;
        } else if (getProjectBuilder().isProjectNameTaken(projName)) {
            tfProjName.setComponentError(new UserError(MSG_DUP_PROJ_NAME));
            isValid = false;
        } else {
            tfProjName.setComponentError(null);
        }

        // The exception carries this tab as its source so the dialog can switch to it.
        if (!isValid) {
            throw new
                    InvalidConfigurationException("Project configuration error",
                                                  this);
        }
    }

    private void addWsdlSource() {

        VerticalLayout wsdlDetailsLayout = new VerticalLayout();
        wsdlDetailsLayout.setSpacing(true);

        // radio button + label
        HorizontalLayout wsdlSrcLayout = new HorizontalLayout();
        wsdlSrcLayout.setSpacing(true);

        Label lblWsdlSource = new Label(LBL_WSDL_SRC);
        List<String> opts = new ArrayList<String>();
        opts.add(OPT_URL);
        opts.add(OPT_FILE);

        // The option values are the two constants, which the listener below and the tab sheet
        // compare against.
        OptionGroup optWsdlSource = new OptionGroup("", opts);
        optWsdlSource.setStyleName(STYLE_WSDL_SRC);
        // The default is selected before the listener is added, so no source-changed event fires
        // for it; the matching start state (URL field enabled, upload hidden) is set by hand
        // below.
        optWsdlSource.select(OPT_URL);
        // Immediate mode sends each change to the server at once, so the fields switch as soon as
        // the user clicks.
        optWsdlSource.setImmediate(true);
        optWsdlSource.addListener(new Property.ValueChangeListener() {
                                      @Override
                                      public void
                                      valueChange(Property.ValueChangeEvent event) {
                                          Object value =
                                              event.getProperty().getValue();
                                          if (value != null) {
                                              TextField tfWsdlUrl =
                                                  getWsdlUrlTextField();
                                              Component upload =
                                                  getUploadWidget();
                                              // File mode disables typing a URL and shows the
                                              // upload widget; the URL field keeps its text until
                                              // an upload replaces it.
                                              if (value.equals(OPT_FILE)) {
                                                  tfWsdlUrl.setEnabled(false);
                                                  upload.setVisible(true);
                                              } else if (value.equals(OPT_URL)) {
                                                  tfWsdlUrl.setEnabled(true);
                                                  // Back in URL mode the field is cleared, including
                                                  // any uploaded-file note, so a new URL has to be
                                                  // typed.
                                                  tfWsdlUrl.setValue("");
                                                  // ...and drops the uploaded file, so the URL is used.
                                                  getUploadReceiver().deleteTempFile();
                                                  tfWsdlUrl.focus();
                                                  upload.setVisible(false);
                                              }

                                              // Fired for any non-null selection; the tab sheet
                                              // uses it to show or hide the HTTP tabs.
                                              ExamineApp.get().getEventRouter().fire(new WsdlSourceChangedEvent(value));
                                          }
                                      }
                                  });

        wsdlSrcLayout.addComponent(lblWsdlSource);
        wsdlSrcLayout.addComponent(optWsdlSource);
        wsdlSrcLayout.setComponentAlignment(lblWsdlSource,
                                            Alignment.BOTTOM_CENTER);

        wsdlDetailsLayout.addComponent(wsdlSrcLayout);

        // wsdl source text field or upload widget
        HorizontalLayout hl = new HorizontalLayout();
        hl.setSpacing(true);
        hl.setWidth("100%");
        // The lazy getters return the same instances on each call, so the expand ratio and
        // alignment apply to the components just added. The URL field takes all spare width beside
        // the upload widget.
        hl.addComponent(getWsdlUrlTextField());
        hl.addComponent(getUploadWidget());
        hl.setExpandRatio(getWsdlUrlTextField(), 1.0f);
        hl.setComponentAlignment(getWsdlUrlTextField(),
                                 Alignment.BOTTOM_CENTER);

        wsdlDetailsLayout.addComponent(hl);

        // set initial state of upload widget to hidden
        getUploadWidget().setVisible(false);
        addComponent(wsdlDetailsLayout);
    }

    private void addProjectName() {
        HorizontalLayout projLayout = new HorizontalLayout();
        projLayout.setWidth("100%");
        projLayout.setSpacing(true);
        Label lblProjName = new Label(LBL_PROJ_NAME);
        tfProjName = new TextField();
        tfProjName.setWidth("100%");
        tfProjName.setRequired(true);
        projLayout.addComponent(lblProjName);
        projLayout.addComponent(tfProjName);
        // The label and the field share the row in a 1 to 4 ratio.
        projLayout.setExpandRatio(lblProjName, 0.2f);
        projLayout.setExpandRatio(tfProjName, 0.8f);
        addComponent(projLayout);
    }

    /**
     * Created on the first call and reused afterwards; the blur listener suggests a project name
     * from the typed URL when the user leaves the field.
     */
    protected TextField getWsdlUrlTextField() {
        if (tfWsdlUrl == null) {
            tfWsdlUrl = new TextField();
            tfWsdlUrl.setWidth("100%");
            tfWsdlUrl.setImmediate(true);
            tfWsdlUrl.setRequired(true);
            tfWsdlUrl.addListener(new FieldEvents.BlurListener() {
                @Override
                public void blur(FieldEvents.BlurEvent event) {
                    String url = (String)tfWsdlUrl.getValue();
                    suggestProjectName(url);
                }
            });
        }
        return tfWsdlUrl;
    }

    protected Component getUploadWidget() {
        if (uploadComponent == null) {
            // The shared handler receives the upload stream and, through the casts, also gets the
            // success and failure callbacks. Its class must therefore implement both listener
            // interfaces, or a cast fails at runtime.
            uploadComponent = new Upload("", getUploadReceiver());
            uploadComponent.setButtonCaption(I18nHelper.str("browse"));
            uploadComponent.setImmediate(true);
            uploadComponent.addListener((Upload.SucceededListener)getUploadReceiver());
            uploadComponent.addListener((Upload.FailedListener)getUploadReceiver());
        }
        return uploadComponent;
    }

    /**
     * Public so the tab sheet, and through it the controller, can read the uploaded file from the
     * same handler the widget wrote to.
     */
    public FileUploadHandler getUploadReceiver() {
        if (listener == null) {
            listener = new FileUploadHandler();
        }
        return listener;
    }

    /**
     * Writes the checkbox into the controller's property map under a fixed key;
     * Boolean.TRUE.equals turns a null value into false. It depends on initUI having created the
     * checkbox.
     */
    public void update(Map<String, Object> projProps) {
        projProps.put("create.scenarios.all.ops",
                      Boolean.TRUE.equals(cbCreateScenarios.getValue()));
    }

}
