package com.branevel.examine.ui.projects.rest;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.events.EventSubscriber;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.rest.RestResource;
import com.branevel.examine.domain.rest.RestResourceService;
import com.branevel.examine.ui.projects.events.rest.ExecuteRestResourceEvent;
import com.branevel.examine.ui.projects.events.rest.RestResourceExecutedEvent;
import com.branevel.examine.ui.projects.events.rest.RestResourceSavedEvent;
import com.branevel.examine.ui.projects.events.rest.SaveRestResourceEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controller for the ResourceDetailsView
 * 
 *
 */
public class ResourceDetailsController {

	public static final Logger log = LoggerFactory.getLogger(ResourceDetailsController.class);
	
	private ResourceDetailsView view;
	
	/**
	 * Creates an instance of ResourceDetailsController
	 * 
	 * @param view The view to control
	 */
	public ResourceDetailsController(ResourceDetailsView view)
	{
		this.view = view;
		// Stays registered until closeView() removes it; until then the handlers below receive
		// every matching event.
		ExamineApp.get().getEventRouter().addSubscriber(this);
	}
	
	/**
	 * Handler for executing a RestResource. This method displays the ExecuteRestResourceWindow which
	 * automatically starts the execution of the resource.
	 * 
	 * @param evt The event requesting the execution.
	 */
	@EventSubscriber(ExecuteRestResourceEvent.class)
	public void handleExecuteRestResource(ExecuteRestResourceEvent evt)
	{
		// Copies edits from the UI into the current resource first, so unsaved changes are what
		// gets executed.
		view.updateResource();
		RestResource res = view.getCurrentResource();
		
		log.info(I18nHelper.str("executing.rest.resource"), res.getName());
		
		ExecuteRestResourceWindow dlg = new ExecuteRestResourceWindow();
		dlg.run(res);
		ExamineApp.get().getMainWindow().addWindow(dlg);
		
	}

	/**
	 * Handler for saving the resource. All UI components involved in editing are to be updated
	 * with their information first. 
	 * 
	 * @param evt SaveRestResourceEvent
	 */
	@EventSubscriber(SaveRestResourceEvent.class)
	public void handleSaveRestResource(SaveRestResourceEvent evt)
	{
		view.updateResource();
		RestResource res = view.getCurrentResource();
		
		// When no resource is displayed, nothing is saved and no message is shown.
		if (res != null)
		{
			RestResourceService resSvc = ConfigUtil.get().getBean(RestResourceService.class);
			// Failures from saving, redisplaying or firing the event all end up in one error
			// message.
			Exception ex = null;
			try
			{
				// The service's returned instance replaces the edited one, so later edits and
				// events use the saved copy.
				view.currentResource = resSvc.saveResource(res);
				view.display(view.currentResource);
				ExamineApp.get().getEventRouter().fire(new RestResourceSavedEvent(view.currentResource));
			}
			catch (Exception e)
			{
				ex = e;
			}
			
			if (ex != null)
			{
				ExamineApp.get().showError(I18nHelper.str("error.saving.rest.resource"), ex.getMessage());
			}
			else
			{
				ExamineApp.get().showTrayMessage(I18nHelper.str("saved.resource.0.successfully", res.getName()));
			}
		}
	}
	
	/**
	 * Handler when REST resource is executed.
	 * 
	 * @param evt The event indicating execution has completed.
	 */
	@EventSubscriber(RestResourceExecutedEvent.class)
	public void handleRestResourceExecuted(RestResourceExecutedEvent evt)
	{
		// Redisplays the view's current resource; the event's result is not read here.
		view.displayResponse(view.currentResource);
	}

	public void closeView() {
		log.debug(I18nHelper.str("unregistering.subscriber.resource.details.controller"), this);
		ExamineApp.get().getEventRouter().removeSubscriber(this);
	}
}
