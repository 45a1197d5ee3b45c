/*
 * Progress window that runs one SOAP scenario on a background thread and reports the outcome. run
 * labels the window, enables the stop link and starts a Worker. The Worker fetches the execution
 * service bean and waits on the returned Future. Then, holding the application lock, it either
 * closes the window and fires ScenarioExecutedEvent, or closes it and opens an error dialog. The
 * stop link cancels through the worker, and the cancel may come before or after the Future exists.
 */
package com.branevel.examine.ui.projects.soap.scenario;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.response.SoapResponse;
import com.branevel.examine.domain.soap.scenario.ScenarioExecutionService;
import com.branevel.examine.domain.soap.scenario.SoapScenario;
import com.branevel.examine.domain.soap.scenario.SoapScenarioExecutionResult;
import com.branevel.examine.ui.projects.events.ScenarioExecutedEvent;
import com.branevel.examine.ui.utils.LinkButton;
import com.branevel.examine.ui.utils.ResourceUtils;
import com.branevel.examine.ui.utils.dialogs.ErrorDialog;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.ProgressIndicator;
import com.vaadin.ui.Window;

import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExecuteScenarioWindow extends Window {

	ProgressIndicator pi;
	Label lblMsg;
	Button btnStop;
	
	public static final String TITLE = I18nHelper.str("running.scenario");
	
	public static final String ICON_STOP = "/icons/progress_stop.gif";
	
	private Worker worker;
	
	public static final Logger logger = LoggerFactory.getLogger(ExecuteScenarioWindow.class);
	
	public ExecuteScenarioWindow() {
		super(TITLE);
		initUI();
		center();
	}

	private void initUI() {
		setWidth("350px");
		setStyleName("light");
		HorizontalLayout hl = new HorizontalLayout();
		hl.setSpacing(true);
		pi = new ProgressIndicator();
		pi.setIndeterminate(true);
		hl.addComponent(pi);
		
		lblMsg = new Label();
		hl.addComponent(lblMsg);
		
		btnStop = new LinkButton("", ResourceUtils.getIcon(ICON_STOP), new Button.ClickListener() {
			public void buttonClick(Button.ClickEvent event) {
				cancelRun();
			}
		});
		
		// Disabled until run starts a worker.
		btnStop.setEnabled(false);
		hl.addComponent(btnStop);

		addComponent(hl);
	}

	private void cancelRun() {
		if (worker != null) {
			worker.cancelRun();
		}
	}
	private void completed() {
		logger.trace( I18nHelper.str("closing.progress.indicator"));
		pi.setEnabled(false);
		close();
		// Fired after the window closes; the view manager reacts by showing the response tab.
		ExamineApp.get().getEventRouter().fire(new ScenarioExecutedEvent());
	}
	private void failed(Throwable e) {
		close();
		displayErrorResponseDialog(e);
	}
	private void  displayErrorResponseDialog(Throwable err) {
		ErrorDialog dlg = new ErrorDialog(I18nHelper.str("error.processing.soap.response"));
		dlg.setMessage(
				I18nHelper.str("the.following.error.occurred.when.processing.the.soap.response.br") + err.getMessage()
				);
		
		dlg.setStackTraceDetails(err);
		ExamineApp.get().getMainWindow().addWindow(dlg);
	}

	public void run(SoapScenario scenario) {
		if (scenario != null) {
			// The label is TITLE followed directly by the scenario name, with no separator.
			lblMsg.setValue(TITLE + scenario.getName());
		}
		pi.setEnabled(true);
		btnStop.setEnabled(true);
		
		worker = new Worker(scenario);
		logger.trace( I18nHelper.str("starting.new.worker.thread.0.to.run.scenario",worker));
		worker.start();
	}
	/**
	 * Thread owning one execution; future and cancelled are volatile because cancelRun runs on a
	 * UI thread while run writes them here.
	 */
	class Worker extends Thread {
		SoapScenario scenario;
		private volatile Future<SoapScenarioExecutionResult> future;
		private volatile boolean cancelled;
		Worker(SoapScenario scenario) {
			this.scenario = scenario;
		}
		public void  cancelRun() {
			// the future is only set once the worker thread has started the execution
			cancelled = true;
			if (future != null && !future.isCancelled()) {
				future.cancel(true);
			}
		}
		@Override
		public void run() {
			ScenarioExecutionService service = ConfigUtil.get().getBean(ScenarioExecutionService.class);
			future = service.execute(scenario);
			// Covers a cancel that arrived before the future was assigned, when cancelRun set the
			// flag but found no future to cancel.
			if (cancelled) {
				future.cancel(true);
			}
			try {
				// Blocks until execution ends; a cancelled future makes get throw, which lands in
				// the catch below and is reported as a failure.
				future.get();
				// UI changes from this background thread are made while holding the application's
				// lock, as the Vaadin application expects.
				synchronized (ExamineApp.get()) {
					logger.trace(I18nHelper.str("scenario.execution.completed"));
					// Check if we have any errors
					SoapResponse response = scenario.getResponse();
					Throwable error = response.getError();
					// An execution can finish normally yet record an error on the response; that
					// case still goes to the error dialog.
					if(error != null) {
						failed(error);
					} else {
						completed();
					}
					
				}
			} catch (Exception e) {
				logger.error( I18nHelper.str("scenario.execution.failed"), e);
				synchronized (ExamineApp.get()) {
					failed(e);
				}
			}
		}
	}
}
