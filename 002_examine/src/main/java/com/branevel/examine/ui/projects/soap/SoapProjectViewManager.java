package com.branevel.examine.ui.projects.soap;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.events.EventBus;
import com.branevel.examine.domain.events.EventSubscriber;
import com.branevel.examine.domain.projects.Project;
import com.branevel.examine.domain.soap.projects.SoapProject;
import com.branevel.examine.domain.soap.scenario.SoapScenario;
import com.branevel.examine.ui.projects.IProjectLayoutManager;
import com.branevel.examine.ui.projects.events.OpenScenarioEvent;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;

/**
 * Modifies the view, based on input events.
 */
public class SoapProjectViewManager implements IProjectLayoutManager {
   private SoapProject currentProject;
   private SoapProjectView view;

   /**
    * Get a new manager, initialised with the related SOAP view.
    */
   public static SoapProjectViewManager get(SoapProjectView view) {
      SoapProjectViewManager mgr = new SoapProjectViewManager();
      mgr.init(view);
      EventBus router = ExamineApp.get().getEventRouter();
      // Subscribing lets the bus deliver OpenScenarioEvent to handleOpenScenario.
      router.addSubscriber(mgr);
      return mgr;
   }

   /**
    * Initialise the manager.
    */
   private void init(SoapProjectView view) {
      this.view = view;
      registerUIListeners();
   }

   /**
    * Register UI listeners to handle UI events.
    */
   private void registerUIListeners() {
      // The view leaves its save button without a listener, so saving is wired here.
      view.getBtnSave().addListener(new Button.ClickListener() {
         @Override
         public void buttonClick(final Button.ClickEvent event) {
            view.getScenarioDetailsMgr().saveScenario();
         }
      });
   }

   @Override
   public Component getRootLayout() {
      return this.view;
   }

   @Override
   public void displayProject(Project project) {
      // Projects of any other type are ignored and leave the view unchanged.
      if (project instanceof SoapProject) {
         this.currentProject = (SoapProject) project;
         // Pass the project to the tab area
         updateProjectInfo();
         updateWsdlStructure();
         updateDetailsView();
      }
   }

   /**
    * Called by the event bus when a scenario is opened; the details area then shows that scenario.
    */
   @EventSubscriber(OpenScenarioEvent.class)
   public void handleOpenScenario(OpenScenarioEvent evt) {
      SoapScenario scenario = evt.getScenario();
      view.getScenarioDetailsMgr().populateScenario(scenario);
   }

   /**
    * Update the details view.
    */
   private void updateDetailsView() {
      view.getScenarioDetailsMgr().populateProject(currentProject);
   }

   /**
    * Update the project information. Build breadcrumb text.
    */
   private void updateProjectInfo() {
      StringBuilder trail = new StringBuilder();
      // The leading space separates the trail from the projects link, e.g. name "Orders" gives " »
      // Orders".
      trail.append(" ").append('\u00BB').append(" ").append(currentProject.getProjectDetail().getName()); //$NON-NLS-1$ //$NON-NLS-2$
      view.getBreadCrumbLabel().setValue(trail.toString());
   }

   /**
    * Update the WSDL structure tree.
    */
   private void updateWsdlStructure() {
      view.getWsdlTree().populateTree(currentProject);
   }
}
