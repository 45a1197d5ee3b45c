/*
 * Shows a small window with an indeterminate progress indicator while a background thread runs a
 * RestResource through ResourceExecutionService. After construction, run must be called: it sets
 * the message, enables the stop button and starts a Worker, which gets a Future from the service
 * and blocks on it. On success the worker calls completed, which closes the window and fires
 * RestResourceExecutedEvent. On any exception, cancellation included, it calls failed, which
 * closes the window and shows an ErrorDialog. Both callbacks hold the lock on the application
 * object while they change UI components from the worker thread.
 */
package com.branevel.examine.ui.projects.rest;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.rest.ResourceExecutionService;
import com.branevel.examine.domain.rest.RestExecutionResult;
import com.branevel.examine.domain.rest.RestResource;
import com.branevel.examine.ui.projects.events.rest.RestResourceExecutedEvent;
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

/**
 * Dialog which shows the progress of a REST execution
 *
 */
public class ExecuteRestResourceWindow extends Window  {
	
	ProgressIndicator pi;
	Label lblMsg;
	Button btnStop;
	
	public static final String TITLE = I18nHelper.str("sending.request.to.resource");
	public static final String ICON_STOP = "/icons/progress_stop.gif";
	
	/**
	 * Set by run and read by cancelRun; it is null until run has been called.
	 */
	private Worker worker;
	
	/**
	 * Construction for instances of ExecuteRestResourceWindow
	 * 
 	 */
	public ExecuteRestResourceWindow() {
		super (TITLE);
		initUI();
		center();
	}

	private void initUI() {
		setWidth("325px");
		setStyleName("light");
		HorizontalLayout hl = new HorizontalLayout();
		hl.setSpacing(true);
		
		pi = new ProgressIndicator();
		pi.setIndeterminate(true);
		hl.addComponent(pi);
		
		lblMsg = new Label();
		hl.addComponent(lblMsg);
	
		btnStop = new LinkButton("", ResourceUtils.getIcon(ICON_STOP), new Button.ClickListener() {
			@Override
			public void buttonClick(Button.ClickEvent event) {
				cancelRun();
			}
		});
		
		// Stays disabled until run has created a worker for the stop button to cancel.
		btnStop.setEnabled(false);
		hl.addComponent(btnStop);
		addComponent(hl);
	}
	
	/**
	 * Cancels the worker thread
	 */
	private void cancelRun()
	{
		if (worker != null)
		{
			worker.cancelRun();
		}
		ExamineApp.get().showTrayMessage(I18nHelper.str("resource.execution.failed"));
	}
	
	protected void completed(RestExecutionResult result) {
		logger.trace (I18nHelper.str("closing.progress.indicator"));
		pi.setEnabled(false);
		
		close();
		
		ExamineApp.get().showTrayMessage(I18nHelper.str("resource.executed.succesfully"));
		RestResourceExecutedEvent evt = new RestResourceExecutedEvent(result);
		ExamineApp.get().getEventRouter().fire(evt);
	}

	protected void failed(Exception e) {
		
		close();
		
		// Show an error dialog
		ErrorDialog errDlg = new ErrorDialog(I18nHelper.str("execution.error"));
		String msg = e.getMessage();
		// Falls back to a generic hint when the exception carries no message.
		if (msg != null)
		{
			errDlg.setMessage(msg);
		}
		else
		{
			errDlg.setMessage(I18nHelper.str("please.check.details.for.more.information"));
		}
		
		// Prefers the cause because future.get wraps the service's failure in an
		// ExecutionException, so the cause holds the underlying error.
		if (e.getCause() != null)
		{
			errDlg.setStackTraceDetails(e.getCause());
		}
		else
		{
			errDlg.setStackTraceDetails(e);
		}
		
		ExamineApp.get().getMainWindow().addWindow(errDlg);
	}

	/**
	 * Runs the window
	 * 
	 * @param resource The resource to run
	 */
	public void run(RestResource resource) {
		
		// With a null resource the label stays empty, but a worker is still started with that null
		// resource.
		if (resource != null)
		{
			lblMsg.setValue(TITLE + resource.getName());
		}

		pi.setEnabled(true);
		btnStop.setEnabled(true);
		
		worker = new Worker(resource);
		logger.trace(I18nHelper.str("starting.new.worker.thread.0.to.run.restresource", worker));
		worker.start();
	}
	
	
	class Worker extends Thread
	{
		private volatile Future<RestExecutionResult> future;
		/**
		 * Covers a cancel that arrives before future is assigned. cancelRun sets this flag before
		 * reading future, and run assigns future before reading the flag, so with both fields
		 * volatile at least one side cancels the future.
		 */
		private volatile boolean cancelRequested;
		private RestResource resource;
		
		Worker(RestResource resource)
		{
			this.resource = resource;
		}
		
		public void cancelRun()
		{
			cancelRequested = true;
			Future<RestExecutionResult> f = future;
			if (f != null && !f.isCancelled()) 
			{
				// Cancelling makes the worker's future.get throw CancellationException, which
				// sends it to failed.
				f.cancel(true);
			}
		}
		
		@Override
		public void run() {
			ResourceExecutionService execSvc = ConfigUtil.get().getBean(ResourceExecutionService.class);
			future = execSvc.execute(resource);
			if (cancelRequested)
			{
				future.cancel(true);
			}
			try {
				RestExecutionResult result = future.get();
				synchronized (ExamineApp.get()) {
					logger.trace(I18nHelper.str("restresource.executed.successfully"));
					completed (result);
				}
			} catch (Exception e) {
				logger.error(I18nHelper.str("restresource.execution.failed"), e);
				synchronized (ExamineApp.get()) {
					failed(e);
				}
			} 
		}
	}

	public static final Logger logger = LoggerFactory.getLogger(ExecuteRestResourceWindow.class);
}
