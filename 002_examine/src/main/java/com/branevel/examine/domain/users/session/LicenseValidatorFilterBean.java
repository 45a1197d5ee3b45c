/*
 * Servlet filter that lets a request continue only while the license manager is initialized and
 * the concurrent-user check passes. Either failure becomes a LicenseException that is logged. The
 * caller's session is then removed through the SessionsManager bean, and the client is redirected
 * to redirectUrl with an error query instead of reaching the rest of the chain. redirectUrl
 * defaults to "/" and can be replaced through its setter.
 */
package com.branevel.examine.domain.users.session;

import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.exceptions.ConcurrentUsersLimitExceededException;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.lic.ConcurrentUsersValidator;
import com.branevel.examine.domain.lic.LicenseException;
import com.branevel.examine.domain.lic.LicenseManager;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.web.DefaultRedirectStrategy;
import org.springframework.web.filter.GenericFilterBean;

public class LicenseValidatorFilterBean extends GenericFilterBean {

	public static final Logger logger = LoggerFactory.getLogger(LicenseValidatorFilterBean.class);
	
	/**
	 * Resolved once, when the class loads.
	 */
	final static String APP_NOT_LICENSED_ERR = I18nHelper.str("cannotLoginLicenseManagerIsDisabled");
	
	String redirectUrl = "/";
	
	@Override
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {

		HttpServletRequest httpReq = (HttpServletRequest) request;
		HttpServletResponse httpRes = (HttpServletResponse) response;
		// getSession() creates a session when none exists, so an id is always available for
		// removal.
		String ssnId = httpReq.getSession().getId();
		
		try {
			logger.trace(I18nHelper.str("validating.license.for.session"), ssnId);
			
			if (!LicenseManager.isInitialized()) {
				throw new LicenseException(APP_NOT_LICENSED_ERR);
			}
			
			try {
				new ConcurrentUsersValidator().verifyUserCount();
			} catch (ConcurrentUsersLimitExceededException ex) {
				// The original exception is kept as the cause so the catch block can tell a
				// user-limit failure from an unlicensed application.
				throw new LicenseException(ex.getMessage(), ex);
			}
			
			// Runs inside the try, so a LicenseException thrown further down the chain also ends
			// in the redirect.
			chain.doFilter(request, response);
		} catch (LicenseException e) {
			
			logger.error(I18nHelper.str("license.validation.err"), e.getMessage());
			// With redirectUrl "/login", a license failure gives "/login?err=<message>" and a
			// user-limit failure gives "/login?user_limit_error".
			String url = redirectUrl + "?err=" + e.getMessage();
			if ( e.getCause() instanceof ConcurrentUsersLimitExceededException ) {
				url = redirectUrl + "?user_limit_error";
			}
			logger.debug(I18nHelper.str("redirect.to.url"), url);
			// invalidate user session
			SessionsManager sessionMgr = ConfigUtil.get().getBean(SessionsManager.class);
			// Expires and unregisters the session before the redirect so it stops counting toward
			// the user limit.
			sessionMgr.removeSession(ssnId);
			// redirect to the configured url
			new DefaultRedirectStrategy().sendRedirect(httpReq, httpRes, url);
		} 
	}

	public void setRedirectUrl(String redirectUrl) {
		this.redirectUrl = redirectUrl;
	}
	
}
