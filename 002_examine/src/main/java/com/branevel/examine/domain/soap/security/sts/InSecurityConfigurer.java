/*
 * Converts an InSecurityConfig into a WSS4JInInterceptor added to a CXF endpoint. configInSecurity
 * calls the helpers in a fixed order: timestamp, username token, signature, then decryption. Each
 * helper appends its action to one shared action string and puts its crypto properties into one
 * shared property map. All of them feed a single password callback, which is created with the
 * configurer and passed to the interceptor, so users and passwords collected by one call remain in
 * that callback.
 */
package com.branevel.examine.domain.soap.security.sts;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.security.keystore.UserKeyStore;
import com.branevel.examine.domain.utils.CryptoUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.cxf.jaxws.EndpointImpl;
import org.apache.cxf.ws.security.wss4j.WSS4JInInterceptor;
import org.apache.ws.security.handler.WSHandlerConstants;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InSecurityConfigurer 
{
	/**
	 * Key under which the signature crypto Properties are stored in the property map;
	 * SIG_PROP_REF_ID points to this key.
	 */
	public final static String SIG_REF_ID = "signature.crypto";
	/**
	 * Key under which the decryption crypto Properties are stored; DEC_PROP_REF_ID points to this
	 * key.
	 */
	public final static String DEC_REF_ID = "decryption.crypto";

	private final static Logger logger = LoggerFactory.getLogger(InSecurityConfigurer.class);

	/**
	 * Holds the allowed username-token users and the decryption password; repeated
	 * configInSecurity calls keep adding to the same instance.
	 */
	private STSPasswordCallback pwCB;
	String user;
	
	public InSecurityConfigurer(String user)
	{
		this.user = user;
		pwCB = new STSPasswordCallback();
	}
	
	/**
	 * Configure Supported Security.
	 * @param ep
	 * @param inSecCfg
	 */
	public void configInSecurity(EndpointImpl ep, InSecurityConfig inSecCfg)
	{
		if (inSecCfg != null && inSecCfg.isEnabled()) 
		{
			Map<String,Object> inProps = new HashMap<String,Object>();
			StringBuilder actions = new StringBuilder();
			
			// add timestamp if needed
			configTimeStamp(inSecCfg, inProps, actions);
			
			// config username token
			configUT(inSecCfg, inProps, actions);
			
			// add signature config if required
			configRequestSig(inSecCfg, inProps, actions);

			// add decryption config if required
			configRequestDecryption(inSecCfg, inProps, actions);
			
			// create in interceptor with config
			inProps.put(WSHandlerConstants.ACTION, actions.toString());
			// The callback already holds whatever configUT and configRequestDecryption put into it
			// above.
			inProps.put(WSHandlerConstants.PW_CALLBACK_REF, pwCB);
			WSS4JInInterceptor wssIn = new WSS4JInInterceptor(inProps);
			ep.getInInterceptors().add(wssIn);
		}
		else
		{
			logger.debug(I18nHelper.str("not.configuring.request.security.for.sts.endpoint"));
		}
	}
	
	/**
	 * Must run first: it is the only helper that appends without a leading space, so the order of
	 * the calls in configInSecurity decides the spacing.
	 */
	void configTimeStamp(InSecurityConfig inSecCfg, Map<String,Object> inProps, StringBuilder actions)
	{
		if (inSecCfg.isRequireTimeStamp())
		{
			logger.debug(I18nHelper.str("adding.timestamp.action.for.request"));
			// With a timestamp and a signature the actions read "Timestamp Signature"; with no
			// timestamp the string starts with a space, as in " Signature".
			actions.append(WSHandlerConstants.TIMESTAMP);					
		}
	}
	
	/**
	 * Configure Decryption.
	 * @param inSecCfg
	 * @param inProps
	 * @param actions
	 */
	void configRequestDecryption(InSecurityConfig inSecCfg, Map<String,Object> inProps, StringBuilder actions)
	{
		if (inSecCfg.isRequireEncBody())
		{
			logger.debug(I18nHelper.str("adding.encrypt.action.for.request"));
			actions.append(" ").append(WSHandlerConstants.ENCRYPT);
			
			// create the crypto props
			UserKeyStore keyStore = inSecCfg.getKeyStore();
			// No alias is passed; the key store is dereferenced on the next lines, so it must be
			// set whenever isRequireEncBody is true.
			Properties decryptProps = CryptoUtil.getCryptoProperties(null, keyStore, user);
			inProps.put(WSHandlerConstants.DEC_PROP_REF_ID, DEC_REF_ID);
			// The key store password becomes the password the callback supplies for decryption.
			pwCB.setDecryptAliasPwd(keyStore.getPassword());
			inProps.put(DEC_REF_ID, decryptProps);
		}
	}
	
	/**
	 * Configure Requires Signed Request.
	 * @param inSecCfg
	 * @param inProps
	 * @param actions
	 */
	void configRequestSig(InSecurityConfig inSecCfg, Map<String,Object> inProps, StringBuilder actions)
	{
		if (inSecCfg.isRequireSig())
		{
			logger.debug(I18nHelper.str("adding.signature.action.for.request"));
			actions.append(" ").append(WSHandlerConstants.SIGNATURE);
			// create the crypto props
			UserKeyStore trustStore = inSecCfg.getTrustStore();
			// The trust store is loaded with no alias; it supplies the certificates used to verify
			// the request signature.
			Properties sigProps = CryptoUtil.getCryptoProperties(null, trustStore, user);
			inProps.put(WSHandlerConstants.SIG_PROP_REF_ID, SIG_REF_ID);
			inProps.put(SIG_REF_ID, sigProps);
		}
	}
	
	/**
	 * Enable Username Token.
	 * @param inSecCfg
	 * @param inProps
	 * @param actions
	 */
	void configUT(InSecurityConfig inSecCfg, Map<String,Object> inProps, StringBuilder actions)
	{
		UsernameTokenConfig utCfg = inSecCfg.getUtCfg();
		
		// When a username token is required but utCfg is null, the UsernameToken action is left
		// out of the action string.
		if (inSecCfg.isRequireUT() && utCfg != null)
		{
			logger.debug(I18nHelper.str("adding.ut.action.for.request"));
			actions.append(" ").append(WSHandlerConstants.USERNAME_TOKEN);
			
			// copy the users to the hashmap managed by password callback
			Map<String,String> users = utCfg.getAllowedUsers();
			logger.debug(I18nHelper.str("adding.pwd.callback.ref.with.user.count"), users.size());
			// putAll merges the users into the callback's map, so a repeated username replaces the
			// password stored earlier.
			pwCB.getUsers().putAll(users);
		}
	}
}
