package com.branevel.examine.domain.users.session;

import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.i18n.I18nHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.session.SessionInformation;
import org.springframework.security.core.session.SessionRegistry;
import org.springframework.stereotype.Component;

/**
 * Reads and changes sessions in the Spring Security SessionRegistry, which is fetched from the
 * application context on every call.
 */
@Component
public class SessionsManager {
	
	public static final Logger logger = LoggerFactory.getLogger(SessionsManager.class);
	
	/**
	 * 
	 * @return a {@code List} of {@code SessionInfo} objects which represent all
	 * sessions in the session registry, including expired ones.
	 */
	public Collection<SessionInfo> getSessionsInfo() {
		
		List<SessionInfo> sessionInfos = new ArrayList<SessionInfo>();
		
		SessionRegistry ssnReg = getSessionRegistry();
		List<Object> principals = ssnReg.getAllPrincipals();
		
		if (principals != null && !principals.isEmpty()) {
			
			for (Object principal : principals) {
				// true includes expired sessions, which the listing reports with Status EXPIRED.
				List<SessionInformation> sessions = 
						ssnReg.getAllSessions(principal, true);
				
				if (sessions != null && !sessions.isEmpty()) {
					for (SessionInformation session : sessions) {
						logger.debug(I18nHelper.str("adding.session.info.with.id"), session.getSessionId());
						sessionInfos.add(SessionInfo.get(session));
					}
				}
			}
		}
		
		logger.debug(I18nHelper.str("returning.current.user.sessions"),
				sessionInfos.size());
		
		return sessionInfos;
	}
	
	public void removeSession(String ssnId) {
		SessionInformation ssnInfo = getSessionRegistry().getSessionInformation(ssnId);
		if (ssnInfo != null) {
			// Expires first so holders of this SessionInformation see it as expired, then drops it
			// from the registry. An unknown id does nothing.
			ssnInfo.expireNow();
			getSessionRegistry().removeSessionInformation(ssnId);
		}
	}
	
	/**
	 * Only marks the session expired. It stays in the registry, so it still shows in
	 * getSessionsInfo until it is removed.
	 */
	public void expireSession(SessionInfo ssnInfo) {
		if (ssnInfo != null) {
			logger.debug(I18nHelper.str("expiring.session.information.for.session.id.and.user"),
					ssnInfo.getSessionId(), ssnInfo.getUsername());
			ssnInfo.getSpringSessionInfo().expireNow();
		}
	}
	
	/**
	 * This method performs a best guess at the number of users that currently have
	 * an active login from the web application. The value is only a guess as
	 * users may log in but leave their web session idle while interacting with other
	 * systems.
	 * @return the number of users that may currently have a valid web application
	 * session active.
	 */
	public int getCurrentLoggedInUserCount() {
		
		int users = 0;
		
		SessionRegistry reg = getSessionRegistry();
		List<Object> principals = reg.getAllPrincipals();
		if (principals != null && !principals.isEmpty()) {
			// Counts distinct principals, not sessions: one user with three sessions adds 1.
			users += principals.size();
		}
		
		logger.debug(I18nHelper.str("total.currently.logged.in.users.count"), users);
		return users;
	}
	
	/**
	 * Retrieves the session registry from spring config.
	 * @return the {@code SessionRegistry} bean.
	 */
	protected SessionRegistry getSessionRegistry() {
		return ConfigUtil.get().getBean(SessionRegistry.class);
	}
}
