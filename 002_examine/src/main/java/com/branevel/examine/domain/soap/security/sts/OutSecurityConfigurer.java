package com.branevel.examine.domain.soap.security.sts;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.security.keystore.UserKeyStore;
import com.branevel.examine.domain.utils.CryptoUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.cxf.jaxws.EndpointImpl;
import org.apache.cxf.ws.security.wss4j.WSS4JOutInterceptor;
import org.apache.ws.security.handler.WSHandlerConstants;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds one WSS4J out interceptor for a user's STS endpoint, with its own password callback.
 */
public class OutSecurityConfigurer
{
	public final static String SIG_REF_ID = "signature.crypto";
	public final static String ENC_REF_ID = "encryption.crypto";

	private final static Logger logger = LoggerFactory.getLogger(OutSecurityConfigurer.class);
	private STSPasswordCallback pwCB;
	private String user;
	
	public OutSecurityConfigurer(String user)
	{
		this.user = user;
		pwCB = new STSPasswordCallback();
	}
	
	public void configOutSecurity(EndpointImpl ep, OutSecurityConfig outSecCfg)
	{
		// if configuration exists and is enabled
		if (outSecCfg != null && outSecCfg.isEnabled()) 
		{
			Map<String,Object> outProps = new HashMap<String,Object>();
			// Actions are joined in a fixed order: Timestamp, Signature, Encrypt. With all three
			// set, the action is "Timestamp Signature Encrypt", so the response is signed before
			// it is encrypted.
			StringBuilder actions = new StringBuilder();
			
			// add timestamp if needed
			configTimeStamp(outSecCfg, outProps, actions);
			
			// add signature config if required
			configResponseSig(outSecCfg, outProps, actions);
			
			// add encryption config if required
			configResponseEncryption(outSecCfg, outProps, actions);

			// create out interceptor with config
			outProps.put(WSHandlerConstants.ACTION, actions.toString());
			// Supplies the signing key password set in configResponseSig.
			outProps.put(WSHandlerConstants.PW_CALLBACK_REF, pwCB);
			WSS4JOutInterceptor wssOut = new WSS4JOutInterceptor(outProps);
			ep.getOutInterceptors().add(wssOut);
		}
		else
		{
			logger.debug(I18nHelper.str("not.configuring.response.security.for.sts.endpoint"));
		}
	}
	
	/**
	 * if configured add the timestamp interceptor.
	 * @param outSecCfg
	 * @param outProps
	 * @param actions
	 */
	void configTimeStamp(OutSecurityConfig outSecCfg, Map<String,Object> outProps, StringBuilder actions)
	{
		if (outSecCfg.isAddTimeStamp())
		{
			logger.debug(I18nHelper.str("adding.timestamp.action.for.response"));
			actions.append(WSHandlerConstants.TIMESTAMP);					
		}
	}
	
	/**
	 * Encrypt body out-going response.
	 * @param outSecCfg
	 * @param outProps
	 * @param actions
	 */
	void configResponseEncryption(OutSecurityConfig outSecCfg, Map<String,Object> outProps, StringBuilder actions)
	{
		if (outSecCfg.isEncResponse())
		{
			logger.debug(I18nHelper.str("adding.encrypt.action.for.response"));
			actions.append(" ").append(WSHandlerConstants.ENCRYPT);
			
			// create the crypto props
			UserKeyStore trustStore = outSecCfg.getTrustStore();
			String alias = outSecCfg.getEncryptionAlias();

			// if use request sig cert, set the alias to 'useReqSigCert'
			if (outSecCfg.isUseReqSigCert())
			{
				// WSS4J's reserved encryption user. It takes the certificate from the verified
				// request signature, so it depends on the request having been signed.
				alias = "useReqSigCert";
			}
			// The same alias goes into the crypto properties and, below, into ENCRYPTION_USER.
			Properties encProps = CryptoUtil.getCryptoProperties(alias, trustStore, user);

			outProps.put(WSHandlerConstants.ENC_PROP_REF_ID, ENC_REF_ID);
			outProps.put(WSHandlerConstants.ENCRYPTION_USER, alias);
			outProps.put(ENC_REF_ID, encProps);
		}
	}
	
	/**
	 * Sign the out-going response.
	 * 
	 * @param outSecCfg
	 * @param outProps
	 * @param actions
	 */
	void configResponseSig(OutSecurityConfig outSecCfg, Map<String,Object> outProps, StringBuilder actions)
	{
		if (outSecCfg.isSignResponse())
		{
			logger.debug(I18nHelper.str("adding.signature.action.for.response"));
			actions.append(" ").append(WSHandlerConstants.SIGNATURE);
			
			// create the crypto props
			UserKeyStore keyStore = outSecCfg.getKeyStore();
			
			String signAlias = outSecCfg.getSigningAlias();
			// Both keys name the signing alias, and the callback is asked for that alias's
			// password.
			outProps.put(WSHandlerConstants.USER, signAlias);
			outProps.put(WSHandlerConstants.SIGNATURE_USER, signAlias);

			// if use keystore password, get from keystore 
			// password callback
			String aliasPwd = outSecCfg.getSigningAliasPwd();
			// The key store password overrides the stored alias password.
			if (outSecCfg.isUseKeyStorePwd())
			{
				aliasPwd = keyStore.getPassword();
			}
			pwCB.setSignAliasPwd(aliasPwd);
			
			Properties sigProps = CryptoUtil.getCryptoProperties(signAlias, keyStore, user);
			outProps.put(WSHandlerConstants.SIG_PROP_REF_ID, SIG_REF_ID);
			outProps.put(SIG_REF_ID, sigProps);
		}
	}
}
