/*
 * Shows a SOAP scenario or project as two stacked sections: a grid of caption/value rows and a
 * WSDL section with a download link and a button that opens the WSDL in a sub-window. Each display
 * overload builds an ordered map of captions to values, renders it through displayScenarioDetails,
 * then rebuilds the WSDL section from the project's local WSDL path. The two section layouts are
 * created once in init, which the constructor runs, and every later display call clears and
 * refills them.
 */
package com.branevel.examine.ui.projects.soap.scenario.overview;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.projects.ProjectDetail;
import com.branevel.examine.domain.soap.projects.SoapProject;
import com.branevel.examine.domain.soap.request.SoapRequest;
import com.branevel.examine.domain.soap.scenario.SoapScenario;
import com.branevel.examine.ui.projects.soap.scenario.viewers.IScenarioDetailsViewer;
import com.branevel.examine.ui.utils.LinkButton;
import com.branevel.examine.ui.utils.ResourceUtils;
import com.vaadin.terminal.FileResource;
import com.vaadin.ui.Button;
import com.vaadin.ui.Embedded;
import com.vaadin.ui.GridLayout;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Link;
import com.vaadin.ui.VerticalLayout;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Displays overview information of a Scenario/Project.
 */
public class OverviewView extends VerticalLayout implements IScenarioDetailsViewer {

    /**
     * Style added to each caption label in the first column of the details grid.
     */
    public static final String STYLE_NAME = "wsdl-overview-details-label";

    /**
     * Holds the section title and the details grid; it is cleared only when a non-empty map
     * arrives, so an empty map keeps the earlier rows.
     */
    private VerticalLayout vlDetails;
    /**
     * Emptied on every populateWsdl call, even when the new path leads to no file.
     */
    private VerticalLayout vlWsdl;

    public static final String ICON_WSDL = "/icons/wsdl.gif";
    public static final String ICON_DOWNLOAD = "/icons/export.gif";

    // Labels used in display the Scenario details.
    
    public static final String LBL_SCENARIO_NAME = "Name";
    
    /**
     * These captions are resolved once, when the class loads, and also serve as map keys, so two
     * captions that resolve to the same text would collapse into one row, with the later value
     * kept; LBL_SCENARIO_NAME is the only fixed, unlocalized caption.
     */
    public static final String LBL_PROJ_NAME = I18nHelper.str("project1");
    public static final String LBL_SVC_NAME = I18nHelper.str("service");
    public static final String LBL_BINDING_NAME = I18nHelper.str("binding");
    public static final String LBL_OP_NAME = I18nHelper.str("operation");
    
    public static final String LBL_ENDPOINT = I18nHelper.str("endpoint");
    
    public static final String LBL_CREATED_DATE = I18nHelper.str("created");
    public static final String LBL_MOD_DATE = I18nHelper.str("modified");
    public static final String LBL_OWNER = I18nHelper.str("owner");
    
    private final String STYLE_SECTION_LABEL = "overview-section-title-label";
    
    private static final Logger log = LoggerFactory.getLogger(OverviewView.class);

    public OverviewView() {
        init();
    }

    private void init() {
        setSpacing(true);
        vlDetails = new VerticalLayout();
        vlDetails.setSpacing(true);
        vlDetails.setMargin(true);
        // Added before vlWsdl, so the details section always sits above the WSDL section.
        addComponent(vlDetails);

        vlWsdl = new VerticalLayout();
        vlWsdl.setMargin(true);
        vlWsdl.setSpacing(true);
        addComponent(vlWsdl);

    }

    @Override
    public void display(SoapScenario scenario) {
        // A null scenario leaves both sections showing whatever the last call put there.
        if (scenario != null) {
            log.debug(I18nHelper.str("populating.wsdl.details.for.scenario") + scenario.getName());
            displayScenarioDetails(getScenarioDetails(scenario));
            
            // The WSDL comes from the scenario's project, so scenarios of one project all show the
            // same file.
            final String wsdlPath = scenario.getProject().getLocalWsdlPath();
            log.debug(I18nHelper.str("populating.wsdl.view.info.for.scenario") + scenario.getName());
            populateWsdl(wsdlPath);
        }
    }

    private void populateWsdl(String wsdlFilePath) {
        // Cleared before the checks, so an empty path or a missing file leaves an empty section
        // rather than the previous project's link; a missing file is only logged.
        vlWsdl.removeAllComponents();
        if (StringUtils.isNotEmpty(wsdlFilePath)) {
            final File wsdlFile = new File(wsdlFilePath);
            if (wsdlFile.exists()) {
                Label lblWsdlInfo = new Label(I18nHelper.str("wsdl.info")); //$NON-NLS-1$
                lblWsdlInfo.setStyleName(STYLE_SECTION_LABEL);
                vlWsdl.addComponent(lblWsdlInfo);

                HorizontalLayout hlWsdlInfo = new HorizontalLayout();
                hlWsdlInfo.setSpacing(true);

                // With a null caption, only the icon is shown beside the link.
                Embedded icoDownload = new Embedded(null, ResourceUtils.getIcon(ICON_DOWNLOAD));
                hlWsdlInfo.addComponent(icoDownload);

                // The FileResource lets the application serve the local file, so the link
                // downloads it.
                Link lnkDownloadWsdl = new Link(I18nHelper.str("download"),
                                                new FileResource(wsdlFile, ExamineApp.get()));
                hlWsdlInfo.addComponent(lnkDownloadWsdl);

                // The listener captures this call's final wsdlFile, so each button opens the file
                // it was built for.
                final LinkButton btnView = new LinkButton(I18nHelper.str("view"), ICON_WSDL,
                                                               new Button.ClickListener() {
                            public void buttonClick(Button.ClickEvent event) {
                                showWsdlInfo(wsdlFile);
                            }
                        });
                hlWsdlInfo.addComponent(btnView);
                vlWsdl.addComponent(hlWsdlInfo);
            } else {
                log.error(I18nHelper.str("cannot.show.wsdl.details.because.file.0.does.not.exist", wsdlFile.getAbsolutePath())); //$NON-NLS-1$
            }
        }
    }
    
    /**
     * Shows the WSDL details in a new Window.
     * 
     * @param wsdlFile
     */
    private void showWsdlInfo(File wsdlFile) {
        WsdlInfoWindow win = new WsdlInfoWindow();
        // The sub-window is attached to the window holding this view before it is filled.
        getWindow().addWindow(win);
        win.displayWsdl(wsdlFile);
    }

    private Map<String, String> getScenarioDetails(SoapScenario scenario) {
        // LinkedHashMap keeps insertion order, which becomes the row order: name, project,
        // service, binding, operation, then endpoint. For example, a scenario with no request
        // gives five rows.
        Map<String, String> details = new LinkedHashMap<String, String>();
        final String scenarioName = scenario.getName();
        
        final ProjectDetail projDetail = scenario.getProject().getProjectDetail();
        final String projName = projDetail.getName();
        
        final String serviceName = scenario.getServiceName();
        final String bindingName = scenario.getBindingName();
        final String opName = scenario.getOperationName();

        details.put(LBL_SCENARIO_NAME, scenarioName);
        
        details.put(LBL_PROJ_NAME, projName);
        details.put(LBL_SVC_NAME, serviceName.toString());
        details.put(LBL_BINDING_NAME, bindingName.toString());
        details.put(LBL_OP_NAME, opName.toString());

        final SoapRequest req = scenario.getRequest();
        // The endpoint row is added only when the scenario has a request.
        if (req != null) {
            final String endpoint = req.getEndpoint();
            details.put(LBL_ENDPOINT, endpoint);
        }
        return details;
    }

    /**
     * Project variant: it shows project fields instead of scenario fields but uses the same
     * rendering and WSDL steps.
     */
    public void display(SoapProject project) {
        if (project != null) {
            displayScenarioDetails(getProjectDetails(project));
            populateWsdl(project.getLocalWsdlPath());
        }
    }

    private Map<String, String> getProjectDetails(SoapProject project) {
        // Gives four rows in this order: project name, owner, created, modified. The dates appear
        // in their toString form.
        Map<String, String> details = new LinkedHashMap<String, String>();
        ProjectDetail detail = project.getProjectDetail();
        details.put(LBL_PROJ_NAME, detail.getName());
        details.put(LBL_OWNER, detail.getOwner());
        String created = detail.getCreatedDate().toString();
        details.put(LBL_CREATED_DATE, created);
        String modified = detail.getLastModifiedDate().toString();
        details.put(LBL_MOD_DATE, modified);
        return details;
    }

    private void displayScenarioDetails(Map<String, String> details) {
        // A null or empty map returns before anything is cleared, so the previous grid stays
        // visible.
        if (details != null && details.size() > 0) {
            vlDetails.removeAllComponents();
            Label lblDetails = new Label(I18nHelper.str("details1")); // $NON-NLS-1$

            lblDetails.setStyleName(STYLE_SECTION_LABEL);
            vlDetails.addComponent(lblDetails);
            // Two columns and one row per entry, so the grid exactly fits the map; a four-entry
            // project map fills rows 0 to 3.
            GridLayout gl = new GridLayout(2, details.size());
            gl.setWidth("100%");
            // Captions get 10% of the spare width and values get 90%.
            gl.setColumnExpandRatio(0, .1f);
            gl.setColumnExpandRatio(1, .9f);
            Set<String> names = details.keySet();

            // i is the grid row of the current entry, and it advances once per key in map order.
            int i = 0;
            for (String name : names) {
                Label lbl = new Label(name);
                lbl.addStyleName(STYLE_NAME);
                gl.addComponent(lbl, 0, i);
                gl.addComponent(new Label(details.get(name)), 1, i);
                i++;
            }
            vlDetails.addComponent(gl);
        }
    }
}
