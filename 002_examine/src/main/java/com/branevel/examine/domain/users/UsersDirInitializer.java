package com.branevel.examine.domain.users;

import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.lifecycle.ILifecycleListener;
import com.branevel.examine.domain.lifecycle.LifecycleEvent;
import com.branevel.examine.domain.lifecycle.LifecycleEventType;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Listener which, on startup, hands the base 'users' directory to the user service.
 * 
 *
 */
public class UsersDirInitializer implements ILifecycleListener {
	/** Logger for the class. */
	public static final Logger logger = LoggerFactory.getLogger(UsersDirInitializer.class);
	
	File baseUsersDir = null;
	
	/**
	 * Constructor.
	 */
	public UsersDirInitializer() { }
	
	/**
	 * Handle the given event by setting the base users dir on the user service at startup.
	 * 
	 * @param event Event to handle. 
	 */
	@Override
	public void handleEvent(LifecycleEvent event) {
		// Only startup events with a configured dir act. Otherwise UserService keeps its existing
		// baseDir, which is null if never set.
		if(event.getEventType() == LifecycleEventType.STARTUP_EVENT && baseUsersDir != null) {
			logger.info(I18nHelper.str("setting.users.directory.to"), baseUsersDir.getAbsolutePath());

			// The bean is fetched when the event fires, so the container must be able to supply it
			// at startup.
			UserService userService = ConfigUtil.get().getBean(UserService.class);
			userService.setBaseDir(baseUsersDir);
		}
	}

	/**
	 * Set the base dir under which the users directories are kept. 
	 * 
	 * @param baseUsersDir Value to set. 
	 */
	public void setBaseUsersDir(File baseUsersDir) {
		this.baseUsersDir = baseUsersDir;
	}
	
}
