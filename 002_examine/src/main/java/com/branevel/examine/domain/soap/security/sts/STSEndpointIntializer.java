/*
 * Republishes STS endpoints in the background when the application starts. On the startup event it
 * submits one task to the shared executor. That task walks every user from UsersRetriever, loads
 * each user's STSConfig through STSConfigManager, which also caches it, and activates the endpoint
 * through STSEndpointConfigurer when the stored active flag is set.
 */
package com.branevel.examine.domain.soap.security.sts;

import com.branevel.examine.config.ExecutorServiceProvider;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.lifecycle.ILifecycleListener;
import com.branevel.examine.domain.lifecycle.LifecycleEvent;
import com.branevel.examine.domain.lifecycle.LifecycleEventType;
import com.branevel.examine.domain.users.UsersRetriever;

import java.util.Collection;
import java.util.concurrent.ExecutorService;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Lifecycle event listener that retrieves STS configuration for all users and
 * starts WS endpoints for those that have enabled the feature.
 * 
 *
 */
public class STSEndpointIntializer implements ILifecycleListener {

	@Autowired
	ExecutorServiceProvider execProvider;

	@Autowired
	STSEndpointConfigurer epCfg;

	@Autowired
	STSConfigManager cfgMgr;

	public static final Logger logger = LoggerFactory.getLogger(STSEndpointIntializer.class);

	@Override
	public void handleEvent(LifecycleEvent event) {
		// Every other event type, and a null event, is ignored.
		if (event != null && event.getEventType() == LifecycleEventType.STARTUP_EVENT) {
			registerEndpointsAsync();
		}
	}

	private void registerEndpointsAsync() {
		ExecutorService execService = execProvider.get();

		// When the provider has no executor, no task is submitted and no endpoints are republished
		// at startup.
		if (execService != null) {
			execService.submit(new Runnable() {
				@Override
				public void run() {
					for (String user : getUsers()) {
						STSConfig stsCfg = getConfig(user);
						// Only endpoints saved as active are published again.
						if (stsCfg != null && stsCfg.isEndpointActive()) {
							String stsEP = stsCfg.getSTSEndpoint();
							logger.info(I18nHelper.str("activating.sts.endpoint.for.user"), stsEP, user);
							epCfg.activateEndpoint(stsCfg);
						}
						else {
							// This message is logged both for users with no config and for users
							// whose config is stored as inactive.
							logger.info(I18nHelper.str("no.sts.configured.for.user"), user);
						}
					}
				}
			});
		}
	}

	private Collection<String> getUsers() {
		return new UsersRetriever().getUsers();
	}

	/**
	 * Returns null for an empty user name or a missing manager, so such users fall into the
	 * not-configured branch.
	 */
	private STSConfig getConfig(String user) {
		STSConfig cfg = null;
		if (StringUtils.isNotEmpty(user) && cfgMgr != null) {
			cfg = cfgMgr.getSTSConfig(user);
		}
		return cfg;
	}
}
