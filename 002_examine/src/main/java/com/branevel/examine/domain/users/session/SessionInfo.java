/*
 * Flattens a Spring Security SessionInformation into plain fields for display in a table. The
 * static get factory copies the username, a formatted last-request date, the session id and an
 * ACTIVE/EXPIRED status from it. The @Name annotations supply the column labels for those fields.
 * The source object is kept so that callers such as SessionsManager.expireSession can act on the
 * live session.
 */
package com.branevel.examine.domain.users.session;

import com.branevel.examine.domain.Constants;
import com.branevel.examine.domain.users.ExamineUser;

import java.util.Date;

import org.springframework.security.core.session.SessionInformation;

public class SessionInfo {

	/**
	 * An enum class to simply describe whether this session is expired or still active.
	 *
	 */
	public enum Status { ACTIVE, EXPIRED }
	
	@Name("Username")
	String username;
	
	@Name("Last Request Date")
	String lastRequestDate;
	
	@Name("Session ID")
	String sessionId;
	
	@Name("Session Status")
	Status status;
	
	/**
	 * Set only by get; instances built with the public constructor hold null here.
	 */
	SessionInformation springSessionInfo;
	
	public SessionInfo(String uname, String lastReqDt, String sessionId, Status status) {
		this.username = uname;
		this.lastRequestDate = lastReqDt;
		this.sessionId = sessionId;
		this.status = status;
	}
	
	public static SessionInfo get(SessionInformation sessionInfo) {
		// get username
		String uname = "";
		Object principal = sessionInfo.getPrincipal();
		if (principal instanceof ExamineUser) {
			ExamineUser user = (ExamineUser) principal;
			uname = user.getUsername();
		}
		
		// get last request date
		Date lastRequest = sessionInfo.getLastRequest();
		// The date is formatted once, here, so later activity on the session is not reflected in
		// this snapshot.
		String reqDt = Constants.FRIENDLY_DT_FMT.format(lastRequest);
		
		// get status
		Status status = sessionInfo.isExpired() ? Status.EXPIRED : Status.ACTIVE;
		
		SessionInfo info = new SessionInfo(uname, reqDt, sessionInfo.getSessionId(), status);
		// Assigned after construction because the constructor has no parameter for it.
		info.springSessionInfo = sessionInfo;
		
		return info;
	}
	
	public SessionInformation getSpringSessionInfo() {
		return springSessionInfo;
	}
	
	public String getUsername() {
		return username;
	}

	public String getLastRequestDate() {
		return lastRequestDate;
	}

	public String getSessionId() {
		return sessionId;
	}

	public Status getStatus() {
		return status;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setLastRequestDate(String lastRequestDate) {
		this.lastRequestDate = lastRequestDate;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	
	
}
