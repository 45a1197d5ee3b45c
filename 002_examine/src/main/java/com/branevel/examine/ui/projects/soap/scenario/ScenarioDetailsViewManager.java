/*
 * Connects a ScenarioDetailsComponent to the application. It follows tab changes, pushes the
 * current scenario or project into the views, collects edits back through the updaters for saving
 * or running, and reacts to execution events. Selecting a scenario shows the four scenario tabs
 * and selects the request tab; selecting a project leaves only the overview. The manager keeps the
 * scenario last populated or saved, and every tab switch redisplays that scenario in the newly
 * selected view.
 */
package com.branevel.examine.ui.projects.soap.scenario;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.events.EventSubscriber;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.projects.SoapProject;
import com.branevel.examine.domain.soap.scenario.SoapScenario;
import com.branevel.examine.domain.soap.scenario.SoapScenarioService;
import com.branevel.examine.ui.projects.events.ExecuteScenarioEvent;
import com.branevel.examine.ui.projects.events.ScenarioExecutedEvent;
import com.branevel.examine.ui.projects.soap.scenario.viewers.IScenarioDetailsViewer;
import com.branevel.examine.ui.projects.soap.scenario.viewers.IScenarioUpdater;
import com.vaadin.ui.Component;
import com.vaadin.ui.TabSheet;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScenarioDetailsViewManager implements TabSheet.SelectedTabChangeListener {

	private ScenarioDetailsComponent detailsView;
	private SoapScenario currentScenario;

	private static final Logger logger = LoggerFactory.getLogger(ScenarioDetailsViewManager.class);

	/**
	 * Every call creates a manager for the given view and registers it as tab listener and
	 * event subscriber.
	 */
	public static ScenarioDetailsViewManager get(ScenarioDetailsComponent detailsView) {
		ScenarioDetailsViewManager mgr = new ScenarioDetailsViewManager();
		mgr.detailsView = detailsView;
		mgr.detailsView.getTabSheet().addListener(mgr);
		ExamineApp.get().getEventRouter().addSubscriber(mgr);
		return mgr;
	}
	
	public void populateScenario(SoapScenario scenario) {
		// Set before the tabs are shown, because selecting the request tab fires
		// selectedTabChange, which displays currentScenario.
		currentScenario = scenario;
		showScenarioTabs();
		loadScenarioInTabs(scenario);
	}

	private void loadScenarioInTabs(SoapScenario scenario) {
		List<IScenarioDetailsViewer> viewerList = detailsView.getScenarioViewers();
		// Let each viewer in the list populate their data
		for (IScenarioDetailsViewer viewer : viewerList) {
			viewer.display(scenario);
		}
	}

	public void populateProject(SoapProject project) {
		detailsView.getOverviewComponent().display(project);
		// currentScenario is left as it was; only the scenario tabs are hidden.
		hideScenarioTabs();
	}

	/**
	 * {@inheritDoc}
	 */
	public void selectedTabChange(TabSheet.SelectedTabChangeEvent event) {
		// currentScenario may still be null here when no scenario has been populated, and is
		// passed on as is.
		Component component = event.getTabSheet().getSelectedTab();
		if (component instanceof IScenarioDetailsViewer) {
			((IScenarioDetailsViewer)component).display(currentScenario);
		}
	}

	private void showScenarioTabs() {
		TabSheet tabs = detailsView.getTabSheet();
		tabs.getTab(detailsView.getRequestComponent()).setVisible(true);
		tabs.getTab(detailsView.getResponseComponent()).setVisible(true);
		tabs.getTab(detailsView.getSecurityComponent()).setVisible(true);
		tabs.getTab(detailsView.getTestCaseComponent()).setVisible(true);
		tabs.setSelectedTab(detailsView.getRequestComponent());
	}


	private void hideScenarioTabs() {
		TabSheet tabs = detailsView.getTabSheet();
		tabs.getTab(detailsView.getRequestComponent()).setVisible(false);
		tabs.getTab(detailsView.getResponseComponent()).setVisible(false);
		tabs.getTab(detailsView.getSecurityComponent()).setVisible(false);
		tabs.getTab(detailsView.getTestCaseComponent()).setVisible(false);
	}

	public void saveScenario() {
		// With no scenario populated, save does nothing.
		if (currentScenario != null) {
			try {
				// A ScenarioUpdateException thrown while copying UI edits in is shown as a
				// warning, not logged as an error.
				updateCurrentScenario();
				// The service returns the saved instance, which replaces the held one.
				currentScenario = getScenarioService().updateScenario(currentScenario);
				// The request tab takes the saved instance, into which its endpoint buttons save.
				detailsView.getRequestComponent().display(currentScenario);
				ExamineApp.get().showTrayMessage(I18nHelper.str("successfully.saved.scenario.0",currentScenario.getName()));
			} catch (ScenarioUpdateException e) {
				ExamineApp.get().showWarning(I18nHelper.str("scenario.configuration.error"), e.getMessage());
			} catch(Throwable e) {
				logger.error(I18nHelper.str("error.saving.scenario"), e);
				// Other failures are logged with their stack trace and shown as an error with the
				// message.
				ExamineApp.get().showError(I18nHelper.str("error.saving.scenario"), e.getMessage());
			}
		}
	}

	private SoapScenarioService getScenarioService() {
		return ConfigUtil.get().getBean(SoapScenarioService.class);
	}

	/**
	 * Each updater writes its part of the UI into currentScenario, in list order: request,
	 * security, test case.
	 */
	private void updateCurrentScenario() {
		List<IScenarioUpdater> updaters = detailsView.getScenarioUpdaters();
		for (IScenarioUpdater updater : updaters) {
			updater.update(currentScenario);
		}
	}
	@EventSubscriber(ExecuteScenarioEvent.class)
	public void handleExecuteScenario(ExecuteScenarioEvent evt) {
		logger.debug(I18nHelper.str("handling.executescenarioevent.in.instance.0",this));
		// Managers of project views no longer shown stay subscribed until collected: they run nothing.
		if (evt != null && detailsView.getApplication() != null) {
			// Edits are copied in without saving, so the run uses what the tabs currently show; a
			// ScenarioUpdateException here propagates out of the handler before any window opens.
			updateCurrentScenario();
			ExecuteScenarioWindow dlg = new ExecuteScenarioWindow();
			// run starts the worker before the window is added; the worker's completion fires
			// ScenarioExecutedEvent, handled below.
			dlg.run(currentScenario);
			ExamineApp.get().getMainWindow().addWindow(dlg);
		}
	}
	@EventSubscriber(ScenarioExecutedEvent.class)
	public void handleScenarioExecuted(ScenarioExecutedEvent evt) {
		logger.debug(I18nHelper.str("displaying.soap.scenario.execution.result"));
		// Selecting the response tab goes through selectedTabChange, which redisplays
		// currentScenario there. If it is already selected, it is redisplayed directly.
		TabSheet tabs = detailsView.getTabSheet();
		Component response = detailsView.getResponseComponent();
		if (tabs.getSelectedTab() == response && response instanceof IScenarioDetailsViewer) {
			((IScenarioDetailsViewer)response).display(currentScenario);
		} else {
			tabs.setSelectedTab(response);
		}
	}
}
