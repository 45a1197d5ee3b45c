/*
 * Serves WS-Trust requests through PicketLink's STS, choosing the STS configuration per user from
 * the request path. invoke answers a request with an error text when its HTTP method is known and
 * is not POST. Otherwise it makes sure the message context holds a security context, using an
 * anonymous principal if there is none, and then passes the request to the PicketLink superclass.
 * getConfiguration, the overridden PicketLink hook, takes the first path segment after "/ws/" as
 * the user and builds a configuration from the STSType that the injected STSConfigManager stores
 * for that user. The static block runs once, when the class is loaded.
 */
package com.branevel.examine.domain.soap.security.sts;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.security.UserPrincipal;

import java.io.ByteArrayInputStream;
import java.text.MessageFormat;

import javax.annotation.Resource;
import javax.security.auth.Subject;
import javax.servlet.ServletContext;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.ws.Provider;
import javax.xml.ws.WebServiceContext;
import javax.xml.ws.WebServiceProvider;
import javax.xml.ws.handler.MessageContext;

import org.apache.commons.lang.StringUtils;
import org.apache.cxf.interceptor.security.DefaultSecurityContext;
import org.apache.cxf.security.SecurityContext;
import org.apache.ws.security.WSSConfig;
import org.apache.xml.security.utils.resolver.ResourceResolver;
import org.picketlink.identity.federation.core.config.STSType;
import org.picketlink.identity.federation.core.exceptions.ConfigurationException;
import org.picketlink.identity.federation.core.wstrust.PicketLinkSTS;
import org.picketlink.identity.federation.core.wstrust.PicketLinkSTSConfiguration;
import org.picketlink.identity.federation.core.wstrust.STSConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@WebServiceProvider
(
    portName      = "ExamineSTSPort",
    serviceName   = "ExamineSTS",
    wsdlLocation  = "WEB-INF/wsdl/ExamineSTS.wsdl",
    targetNamespace = "urn:picketlink:identity-federation:sts"
)
public class ExamineSTS extends PicketLinkSTS implements Provider<Source> 
{
	public static final Logger logger = LoggerFactory.getLogger(ExamineSTS.class);

	// Resolved once, when the class is loaded, and returned as the body of any rejected non-POST
	// request.
	public static final String METHOD_NOT_ALLOWED = I18nHelper.str("error.request.method.not.supported");
	// Name given to the principal that is created when a request carries no user principal.
	public static final String ANONYMOUS = "anonymous";

	// PicketLink signs tokens with the first "DOM" XML signature factory: WSS4J's init puts Santuario's
	// first, and the resolver lets it find the token by its ID attribute.
	static
	{
		WSSConfig.init();
		// Passing true puts this resolver at the front of Santuario's resolver list, so it is
		// tried before the default resolvers.
		ResourceResolver.register(new IdAttributeResolver(), true);
	}

	// Injected by the JAX-WS runtime; getMessageContext returns the context of the request
	// currently being handled.
	@Resource
	WebServiceContext context;

	// Injected by Spring; while it is null, getSTSConfigForUser returns null for every user.
	@Autowired
	STSConfigManager stsCfgMgr;

    @Override
    public Source invoke(Source request)
    {
        Source source = null;

        // get messagecontext
		MessageContext msgCtx = context.getMessageContext();
		// The method can be null, for example on a non-HTTP transport; null falls into the POST
		// branch, so only an explicit non-POST method is rejected.
		String httpMethod = (String) msgCtx.get(MessageContext.HTTP_REQUEST_METHOD);
	
		// if not an HTTP POST
		if (httpMethod != null && !httpMethod.trim().equalsIgnoreCase("POST"))
		{
			// getBytes uses the platform default charset to encode the message.
			source = new StreamSource(new ByteArrayInputStream(METHOD_NOT_ALLOWED.getBytes()));
		}
		else 
		{
			// Runs before super.invoke so that the superclass finds a SecurityContext in the
			// message context.
			setAnonymousSubject();
			source = super.invoke(request);
		}
		return source;
    }
    
    private void setAnonymousSubject()
    {
    	// Get the security context 
    	SecurityContext ctx = (SecurityContext)context.getMessageContext().get(SecurityContext.class.getName());

    	// An existing context that has a principal is left as it is; a context whose principal is
    	// null is replaced below.
    	if (ctx != null && ctx.getUserPrincipal() != null)
		{
			logger.info(I18nHelper.str("found.user.principal.in.messagecontext"), ctx.getUserPrincipal());
		}
		else
		{
			logger.info(I18nHelper.str("no.user.principal.info.found.in.messagecontext.setting.anonymous.user.principal"));
		    UserPrincipal principal = new UserPrincipal(ANONYMOUS);

			Subject subject = new Subject();
			subject.getPrincipals().add(principal);
			DefaultSecurityContext secCtx = new DefaultSecurityContext(principal, subject);
		    // Replaces whatever was stored under the SecurityContext class-name key for this
		    // request only.
		    context.getMessageContext().put(SecurityContext.class.getName(), secCtx);
		}
    }
    
    @Override
    protected STSConfiguration getConfiguration() throws ConfigurationException
    {
		MessageContext msgCtx = context.getMessageContext();
		String path = (String)msgCtx.get(MessageContext.PATH_INFO);
		// servCtx is dereferenced without a check, so a transport that supplies no servlet context
		// fails here with a NullPointerException; the context path is used only for the log line.
		ServletContext servCtx = (ServletContext)msgCtx.get(MessageContext.SERVLET_CONTEXT);
		String ctxPath = servCtx.getContextPath();
		logger.debug(MessageFormat.format(I18nHelper.str("servlet.context.path.0.path.info.1"), ctxPath, path));
		
		String user = getUser(path);
		
    	// Returns null when no user can be taken from the path or when no config manager is set.
    	return getSTSConfigForUser(user);
    }
    
    // Returns the segment between "/ws/" and the next "/": "/ws/tenant1/sts" gives "tenant1", and
    // "/ws/tenant1" also gives "tenant1" because substringBefore returns the whole string when "/"
    // is absent. A null path, or a path without "/ws/", gives null.
    protected String getUser(String path)
    {
    	String user = null;
		String pathWithUser = StringUtils.substringAfter(path, "/ws/");
		if (StringUtils.isNotEmpty(pathWithUser))
		{
			user = StringUtils.substringBefore(pathWithUser, "/");
		}
		logger.debug(I18nHelper.str("returning.user.for.path"), user, path);
    	
    	return user;
    }
    
    // Throws a RuntimeException when a manager is set but holds nothing for a non-empty user; each
    // successful call wraps the stored STSType in a new PicketLinkSTSConfiguration.
    protected STSConfiguration getSTSConfigForUser(String user)
    {
    	PicketLinkSTSConfiguration configuration = null;

    	// OK, we have something that might be a user, lets look it up in the configuration store
    	if (StringUtils.isNotEmpty(user) && stsCfgMgr != null)
    	{
    		STSConfig config = stsCfgMgr.getSTSConfig(user);
    		if (config == null)
    		{
    			throw new RuntimeException(MessageFormat.format(I18nHelper.str("error.retrieving.sts.configuration.for.user.0"), user));
    		}
    		
    		STSType type = config.getStsType();
    		configuration = new PicketLinkSTSConfiguration(type);
    	}

    	return configuration;
    }

    // Lets callers supply the manager directly instead of through @Autowired.
    protected void setStsCfgMgr(STSConfigManager stsCfgMgr)
    {
    	this.stsCfgMgr = stsCfgMgr;
    }
}
