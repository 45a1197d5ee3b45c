/*
 * An ActionManager whose constructor registers one ScenariosActionsHandler, so that handler is in
 * place as soon as the manager is created.
 */
package com.branevel.examine.ui.projects.soap.scenario.wsdl;

import com.branevel.examine.ui.projects.soap.scenario.wsdl.actions.ScenariosActionsHandler;
import com.branevel.examine.ui.utils.ActionManager;

@SuppressWarnings("serial")
public class WsdlTreeActionsManager extends ActionManager {

	public WsdlTreeActionsManager() {
		initActions();
	}

	private void initActions() {
		addActionHandler(new ScenariosActionsHandler());
	}
}
