package com.branevel.examine.domain.soap.security.sts.client;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.http.HttpConfig;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.policy.PolicyData;
import com.branevel.examine.domain.policy.PolicyUtils;
import com.branevel.examine.domain.soap.http.HttpClientConfigInitializer;
import com.branevel.examine.domain.soap.security.PolicyInterceptorInitializer;
import com.branevel.examine.domain.soap.security.PolicySecurityConfig;
import com.branevel.examine.domain.utils.CryptoUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.cxf.Bus;
import org.apache.cxf.BusException;
import org.apache.cxf.endpoint.Client;
import org.apache.cxf.endpoint.EndpointException;
import org.apache.cxf.helpers.CastUtils;
import org.apache.cxf.ws.security.policy.SP11Constants;
import org.apache.cxf.ws.security.policy.model.AlgorithmSuite;
import org.apache.cxf.ws.security.policy.model.Binding;
import org.apache.cxf.ws.security.policy.model.Trust10;
import org.apache.cxf.ws.security.policy.model.Trust13;
import org.apache.neethi.Policy;
import org.apache.neethi.PolicyComponent;
import org.apache.ws.security.components.crypto.Crypto;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

/**
 * Takes in STSClientConfig instances and requests security tokens based on them. Handles WS Policy configuration for the STS
 * endpoint, HTTP authorization and the SSL configuration for the endpoint.
 */ 
public class STSClient {

	public static final Logger logger = LoggerFactory.getLogger(STSClient.class);

	ClientFactory clientFactory;

	/**
	 * client, bus and policy are kept across calls. Once client is set, later calls reuse it, even
	 * when they are made with a different config.
	 */
	Client client; // produced by the client factory
	Bus bus;
	Policy policy;

	public STSClient() {
		super();
	}

	/**
	 * Makes a request to the STS endpoint for a security token of a given type. Returns an Element representation of the token.
	 * 
	 * @param config
	 *            STSClientConfig instance to use. Note that the same config is used for creating the client stub.
	 * @return Element
	 * @throws Exception
	 */
	public Element requestSecurityToken(STSClientConfig config) throws Exception {

		Element responseElem = null;
		if (config != null) {
			// The stub is built and initialized only when none is held yet. Each call still gets a
			// fresh TokenRequester configured from the config it was given.
			if (client == null) {
				client = getClient(config);
				logger.debug(I18nHelper.str("initializing.sts.client"));
				initClient(client, config);
			}

			TokenRequester requester = getTokenRequester(client, config);
			responseElem = sendRequest(requester, config);

		} else {
			String err = I18nHelper.str("sts.client.configuration.is.required.to.request.security.token");
			// A null config is rejected with an exception rather than returning null.
			throw new RuntimeException(err);
		}

		return responseElem;
	}

	/**
	 * Creates and configures a token requestor with the client and STSClientConfig.
	 * 
	 * @param client
	 * @param config
	 * @return TokenRequester
	 */
	protected TokenRequester getTokenRequester(Client client, STSClientConfig config) {

		// Uses the bus from setBus. The bus is not taken from the client.
		TokenRequester requester = new TokenRequester(client, bus);
		if (config != null) {
			initTokenRequestor(requester, config);
		}

		return requester;
	}

	/**
	 * Get the client stub from the client factory that will be used to communicate with the STS.
	 * 
	 * @throws EndpointException
	 * @throws BusException
	 */
	protected Client getClient(STSClientConfig config) throws BusException, EndpointException {

		if (config != null) {
			// Configure the correct SOAP version to be used with the STS Service
			SoapVersion soapVer = config.getSoapVersion();
			logger.trace(I18nHelper.str("using.soap.version.0", soapVer));
			// SOAP11 is the config default. A null soapVersion makes this switch throw
			// NullPointerException.
			switch (soapVer) {
				case SOAP11:
					clientFactory.setSoap11();
					break;
				case SOAP12:
					clientFactory.setSoap12();
					break;
			}

			// Must come before clientFactory.getClient so the policy is on the factory when the
			// stub is created.
			configureClientFactory(config);
			String endpoint = config.getStsEndpoint();

			// Get the STS Client object through which the token request can be made from the factory.
			client = clientFactory.getClient(endpoint);
		}

		// With a null config this returns whatever client is already held, possibly null.
		return client;
	}

	/**
	 * Sets up the STS client factory with any policy objects specified in the STSClientConfig
	 * 
	 * @param config
	 */
	protected void configureClientFactory(STSClientConfig config) {

		if (config != null) {
			PolicySecurityConfig policyCfg = config.getPolicyConfig();
			if (policyCfg != null) {
				PolicyData pd = policyCfg.getPolicyInfo();
				// Kept in a field as well as set on the factory, because configureAlgorithmSuite
				// reads it for every request.
				policy = PolicyUtils.getPolicy(pd);
				if (policy != null) {
					// The policy is turned into a string only for trace logging. A failure there
					// is logged and does not stop the policy being set.
					if (logger.isTraceEnabled()) {
						try {
							String policyStr = PolicyUtils.toString(policy);
							logger.trace(I18nHelper.str("setting.stsclient.policy"), policyStr);
						} catch (Exception e) {
							logger.warn(I18nHelper.str("could.not.convert.policy.to.string.error"), e.getMessage());
						}
					}
					clientFactory.setPolicy(policy);
				} else {
					logger.debug(I18nHelper.str("stsclient.not.configured.to.use.a.security.policy"));
				}
			}
		}

	}

	/**
	 * Initializes the TokenRequestor created for a specific call to request a security token.
	 * 
	 * @param requester
	 * @param config
	 */
	protected void initTokenRequestor(TokenRequester requester, STSClientConfig config) {

		// Set the "on-behalf-of" element if it has not been defaulted
		Element oboEl = config.getOnBehalfOfElement();
		if (oboEl != null) {
			requester.setOnBehalfOf(oboEl);
		}

		// Set enableAppliesTo to true and use it to pass in the value of the
		// application for which the token is being requested
		requester.setEnableAppliesTo(config.isAddAppliesTo());

		// Set the "act-as" element if it has not been defaulted
		Element actAsEl = config.getActAsElement();
		if (actAsEl != null) {
			requester.setActAs(actAsEl);
		}

		// Set the lifetime of the token
		requester.setEnableLifetime(config.isAddLifetime());
		// The TTL is always set, even when addLifetime is false. It defaults to 300 in
		// STSClientConfig.
		requester.setTtl(config.getTokenTtl());

		requester.setTokenType(config.getTokenType());

		// Set the trust version
		TrustVersion version = config.getTrustVersion();
		// A null trust version leaves the requester's trust setting as it was.
		if (version != null) {
			switch (version) {
				case Trust10:
					requester.setTrust(new Trust10(SP11Constants.INSTANCE));
					break;
				case Trust13:
					requester.setTrust(new Trust13(SP11Constants.INSTANCE));
					break;
			}
		}

		// Configure key type
		KeyTypeConfig keyTypeConfig = config.getKeyTypeConfig();
		if (keyTypeConfig instanceof PublicKeyTypeConfig) {
			PublicKeyTypeConfig pkCfg = (PublicKeyTypeConfig) keyTypeConfig;
			// The key type is the requester's namespace with a suffix appended, so it follows the
			// namespace the requester reports.
			requester.setKeyType(requester.getNamespace() + "/PublicKey");
			requester.setCrypto(getCrypto(pkCfg));
			// Set only for public keys. The value is the string "true", not a Boolean.
			requester.getRequestContext().put("ws-security.sts.token.usecert", "true");
		} else if (keyTypeConfig instanceof SymmetricKeyTypeConfig) {
			SymmetricKeyTypeConfig symmCfg = (SymmetricKeyTypeConfig) keyTypeConfig;
			// Key size is passed only for symmetric keys. A keySize on a PublicKeyTypeConfig is
			// ignored.
			requester.setKeySize(symmCfg.getKeySize());
			requester.setKeyType(requester.getNamespace() + "/SymmetricKey");
		}

		// Runs last and reads the policy field set in configureClientFactory. With no policy, no
		// algorithm suite is set.
		configureAlgorithmSuite(requester);
	}

	/**
	 * Looks for a binding in the policy alternatives and passes its algorithmSuite to the TokenRequester.
	 * 
	 * @param requester
	 */
	@SuppressWarnings("unchecked")
	private void configureAlgorithmSuite(TokenRequester requester) {

		AlgorithmSuite algorithmSuite = null;
		if (policy != null) {
			Iterator<?> i = policy.getAlternatives();
			// Stops after the first alternative that yields a non-null suite. Within that
			// alternative every Binding is passed on, so the last one wins.
			while (i.hasNext() && algorithmSuite == null) {
				final List<PolicyComponent> p = CastUtils.cast((List<?>) i.next());
				for (PolicyComponent p2 : p) {
					if (p2 instanceof Binding) {
						algorithmSuite = ((Binding) p2).getAlgorithmSuite();
						requester.setAlgorithmSuite(algorithmSuite);
					}
				}
			}
		}

	}

	/**
	 * Creates the Crypto instance for the public-key keyType configuration.
	 * 
	 * @param pkCfg
	 * @return Crypto or null
	 */
	protected Crypto getCrypto(PublicKeyTypeConfig pkCfg) {

		Crypto crypto = null;
		// Uses the alias, the keystore and the current user. Null properties and a failed crypto
		// build both give null.
		Properties props = CryptoUtil.getCryptoProperties(pkCfg.getAlias(), pkCfg.getKeyStore(), getUser());

		if (props != null) {
			crypto = CryptoUtil.getCrypto(props);
		} else {
			logger.warn(I18nHelper.str("could.not.get.crypto.properties.using.public.keytype.configuration"));
		}

		// Also reached after the missing-properties warning, so that case logs two warnings.
		if (crypto == null) {
			logger.warn(I18nHelper.str("could.not.create.crypto.instance.for.public.keytype.configuration"));
		}
		return crypto;
	}

	/**
	 * Returns the current application user
	 */
	protected String getUser() {
		return ExamineApp.currentUser();
	}

	/**
	 * Sends the request (for a security token).
	 * 
	 * @param requester
	 * @param config
	 * @return Element representation of the security token
	 * @throws Exception
	 */
	protected Element sendRequest(TokenRequester requester, STSClientConfig config) throws Exception {

		// appliesTo is passed on every request. Whether it is used was set earlier through
		// setEnableAppliesTo.
		String appliesTo = config.getAppliesTo();

		logger.info(I18nHelper.str("requesting.security.token.from.endpoint"), config.getTokenType(), config.getStsEndpoint());

		return requester.requestSecurityToken(appliesTo);
	}

	/**
	 * Initializes the client stub that will be used at the STS. Calls configureHttp and configureWSSPolicy.
	 * <p>
	 * Adds the STSClientConfig to the request context.
	 */
	protected void initClient(Client client, STSClientConfig config) throws Exception {

		// Runs only once per stub, on first use, so later configs do not change HTTP or SSL
		// settings.
		configureHttp(client, config);
		configureWSSPolicy(client, config);

		// Stored under the class name, the key both security setup interceptors look up.
		client.getRequestContext().put(STSClientConfig.class.getName(), config);
	}

	/**
	 * Configures the policy for WSSecurity specific headers that must be sent to the STS endpoint.
	 */
	protected void configureWSSPolicy(Client client, STSClientConfig config) {

		logger.trace(I18nHelper.str("configuring.sts.client.wss.policy"));
		PolicySecurityConfig policyConfig = config.getPolicyConfig();
		if (policyConfig != null) {
			new PolicyInterceptorInitializer().configureClient(client, policyConfig);
		}

	}

	/**
	 * Configures the HTTP Authorization credentials and the SSL configuration for the client
	 * 
	 * @param client
	 * @throws Exception
	 */
	protected void configureHttp(Client client, STSClientConfig config) throws Exception {

		HttpClientConfigInitializer httpInitializer = new HttpClientConfigInitializer();

		// getHttpConfig never returns null. It creates an empty HttpConfig when none is set.
		HttpConfig httpCfg = config.getHttpConfig();

		logger.trace(I18nHelper.str("initializing.client.http.authorization"));
		httpInitializer.configureHttpAuth(client, httpCfg);

		logger.trace(I18nHelper.str("initializing.client.http.ssl.configuration"));
		httpInitializer.configureSSL(client, httpCfg);

	}

	/**
	 * @param clientFactory
	 */
	public void setClientFactory(ClientFactory clientFactory) {
		this.clientFactory = clientFactory;
	}

	/**
	 * @param bus
	 */
	public void setBus(Bus bus) {
		this.bus = bus;
	}

	/**
	 * Sets a pre-initialized client
	 */
	public void setClient(Client client) {
		// A client set here skips getClient and initClient in requestSecurityToken, so it must
		// already be fully configured.
		this.client = client;
	}

	public Client getClient() {
		return client;
	}

}
