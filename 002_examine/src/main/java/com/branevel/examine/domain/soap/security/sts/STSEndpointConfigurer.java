/*
 * Publishes and stops the per-user STS web service endpoints through WSEndpointManager, and
 * attaches request and response security to newly published endpoints. The endpoint path comes
 * from STSConfig.getSTSEndpoint. For example, userName "alice" and stsName "sts1" give
 * "/ws/alice/sts1". STSConfigManager calls disableEndpoint and then activateEndpoint each time a
 * config is saved. The startup initializer calls only activateEndpoint. Security is set from the
 * config's InSecurityConfig and OutSecurityConfig, and each is applied only when it is present and
 * enabled.
 */
package com.branevel.examine.domain.soap.security.sts;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.http.WSEndpointManager;
import com.branevel.examine.domain.users.UserUtils;

import javax.xml.ws.Endpoint;

import org.apache.commons.lang.StringUtils;
import org.apache.cxf.jaxws.EndpointImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Component that manages the activation of WS endpoints and WS security
 * enablement via a Security Token Service (STS).
 * 
 *
 */
public class STSEndpointConfigurer {

	static final Logger logger = LoggerFactory.getLogger(STSEndpointConfigurer.class);

	@Autowired
	WSEndpointManager epMgr;

	@Autowired
	ExamineSTSFactory stsFactory;

	/**
	 * Returns null when the config is null, when its path is empty, or when an endpoint already
	 * exists at the path. Only a newly published endpoint is returned and given security settings.
	 */
	public Endpoint activateEndpoint(STSConfig stsCfg) {

		Endpoint ep = null;

		if (stsCfg != null) {
			String epr = stsCfg.getSTSEndpoint();

			if (StringUtils.isNotEmpty(epr)) {

				Endpoint endpoint = epMgr.getEndpoint(epr);

				// A new ExamineSTS instance is created and published only when nothing is
				// registered at this path yet, so calling this twice does not publish twice.
				if (endpoint == null) {

					logger.debug(I18nHelper.str("no.existing.endpoint.instance.found.for.path.publishing.new.instance"), epr);

					ExamineSTS sts = stsFactory.createInstance();

					ep = epMgr.publish(epr, sts);
				}

				// Set current user as running user
				if (SecurityContextHolder.getContext().getAuthentication() == null) {
					logger.debug(I18nHelper.str("setting.current.security.context.principal.user.as"), stsCfg.getUserName());
					UserUtils.setRunAsUser(stsCfg.getUserName());
				}

				logger.debug(I18nHelper.str("configuring.endpoint"), epr);

				// configureEndpoint is also reached when ep is still null because the endpoint
				// already existed. In that case it only logs its error message and changes
				// nothing.
				configureEndpoint(ep, stsCfg);
			}
		}

		return ep;
	}

	/**
	 * Stops the endpoint at the config's path if one is registered there. A null config, an empty
	 * path or an unknown path is ignored.
	 */
	public void disableEndpoint(STSConfig config) {

		if (config != null) {

			String epr = config.getSTSEndpoint();

			if (StringUtils.isNotEmpty(epr)) {

				logger.debug(I18nHelper.str("disabling.endpoint"), epr);

				Endpoint endpoint = epMgr.getEndpoint(epr);

				if (endpoint != null) {
					epMgr.stop(epr);
				}
			}
		}
	}

	/**
	 * Asks the endpoint manager whether the config's path is currently published. A null config
	 * gives false.
	 */
	public boolean isEndpointActive(STSConfig config) {
		return config != null && epMgr.isPublished(config.getSTSEndpoint());
	}

	private void configureEndpoint(Endpoint ep, STSConfig stsCfg) {
		if (ep != null && stsCfg != null) {
			// Security interceptors are set only on CXF EndpointImpl instances. The in-security
			// step runs before the out-security step, and any other Endpoint type is left as it
			// is.
			if (ep instanceof EndpointImpl) {
				EndpointImpl endpoint = (EndpointImpl) ep;

				logger.debug(I18nHelper.str("configuring.in.security.for.sts.endpoint"), endpoint.getAddress());

				configInSecurity(endpoint, stsCfg);

				logger.debug(I18nHelper.str("configuring.out.security.for.sts.endpoint"), endpoint.getAddress());

				configOutSecurity(endpoint, stsCfg);
			}
		}
		else {
			logger.error(I18nHelper.str("cannot.configure.endpoint.because.sts.config.is.null"));
		}
	}

	private void configInSecurity(EndpointImpl ep, STSConfig stsCfg) {
		InSecurityConfig inSecCfg = stsCfg.getInSecurityConfig();

		if (inSecCfg != null && inSecCfg.isEnabled()) {
			InSecurityConfigurer inSecurityConfigurer = new InSecurityConfigurer(stsCfg.getUserName());
			inSecurityConfigurer.configInSecurity(ep, inSecCfg);
		}
		else {
			logger.debug(I18nHelper.str("not.enabling.request.security.for.sts.endpoint"));
		}
	}

	private void configOutSecurity(EndpointImpl ep, STSConfig stsCfg) {
		OutSecurityConfig outSecCfg = stsCfg.getOutSecurityConfig();
		if (outSecCfg != null && outSecCfg.isEnabled()) {

			OutSecurityConfigurer configurer = new OutSecurityConfigurer(stsCfg.getUserName());
			configurer.configOutSecurity(ep, outSecCfg);
		}
		else {
			logger.debug(I18nHelper.str("not.enabling.response.security.for.sts.endpoint"));
		}
	}
}
