/*
 * Keeps a package-visible doUpdate flag for scenario updaters; clearUpdates resets it through
 * setUpdateRequired, so an overriding setter also sees resets.
 */
package com.branevel.examine.ui.projects.soap.scenario;

import com.branevel.examine.ui.projects.soap.scenario.viewers.IScenarioUpdater;

public abstract class AbstractScenarioUpdater implements IScenarioUpdater {

	boolean doUpdate = false;
	/**
	 * {@inheritDoc}
	 */
	public void setUpdateRequired(boolean updateRequired) {
		doUpdate = updateRequired;
	}
	public void clearUpdates() {
		setUpdateRequired(false);
	}
}
