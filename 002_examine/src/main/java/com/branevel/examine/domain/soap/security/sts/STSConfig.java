package com.branevel.examine.domain.soap.security.sts;

import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.http.WSEndpointManager;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.OneToOne;
import javax.persistence.Transient;

import org.picketlink.identity.federation.core.config.STSType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.synyx.hades.domain.AbstractPersistable;

/**
 * Aggregate class that holds the configuration for the 
 * Security Token Service (STS).
 *
 */
@Entity
public class STSConfig extends AbstractPersistable<Long> {
	
	@Column(name = "IS_ENDPOINT_ACTIVE")
	private boolean isEndpointActive;
	@Column(name = "IS_ENCRYPT_TOKEN")
	private boolean isEncToken;
	
	private String userName;
	
	private String stsName;
	
	/**
	 * New instances start with a token TTL of 3600 until a setter or a loaded row replaces it.
	 */
	private int tokenTTL = 3600;
	
	private String keyStoreName;
	
	private String signAlias;
	
	@Column(name = "PICKETLINK_STS_CFG_FILE")
	private String picketLinkSTSConfigFilePath;
	
	/**
	 * Not stored in the database; getStsType rebuilds it from the file named by
	 * picketLinkSTSConfigFilePath.
	 */
	@Transient
	private STSType stsType;
	/**
	 * Cascade ALL, so saving or deleting this config also saves or deletes its in-security config.
	 */
	@OneToOne(cascade = CascadeType.ALL)
	private InSecurityConfig inSecurityConfig;
	@OneToOne(cascade = CascadeType.ALL)
	private OutSecurityConfig outSecurityConfig;
	
	public static final Logger logger = LoggerFactory.getLogger(STSConfig.class);
	
	/**
	 * @return the stsType, loaded from the PicketLink config file if not yet set
	 */
	public STSType getStsType() {
		// Loaded once per instance; changing the file path later does not reload it unless
		// setStsType(null) is called first.
		if (stsType == null) {
			stsType = PicketLinkSTSUtil.getConfigFromFile(picketLinkSTSConfigFilePath);
		}
		return stsType;
	}

	/**
	 * Relative path "/ws/<userName>/<stsName>", e.g. "u1" and "sts1" give "/ws/u1/sts1". A null
	 * field is appended as the text "null", so the result is never empty.
	 */
	public String getSTSEndpoint() {
		StringBuilder builder = new StringBuilder("/ws/");
		builder.append(userName).append("/").append(stsName);
		String stsEpr = builder.toString();
		logger.debug(I18nHelper.str("returning.sts.endpoint"), stsEpr);
		return stsEpr;
	}
	
	/**
	 * Returns null when no WSEndpointManager bean is found. Falls back to the relative endpoint
	 * path when the manager has no published address for it.
	 */
	public String getSTSPublishedAddress() {
		String pubAddr = null;
		WSEndpointManager epMgr = ConfigUtil.get().getBean(WSEndpointManager.class);
		String stsEP = getSTSEndpoint();
		if (epMgr != null) {
			pubAddr = epMgr.getPublishedAddress(stsEP);
			if (pubAddr == null) {
				pubAddr = stsEP;
			}
		}
		logger.debug(I18nHelper.str("returning.published.address.for.sts.endpoint"), pubAddr, stsEP);
		return pubAddr;
	}

	public void setStsType(STSType stsType) {
		this.stsType = stsType;
	}

	/**
	 * @return the isEndpointActive
	 */
	public boolean isEndpointActive() {
		return isEndpointActive;
	}

	/**
	 * @param isEndpointActive the isEndpointActive to set
	 */
	public void setEndpointActive(boolean isEndpointActive) {
		this.isEndpointActive = isEndpointActive;
	}

	/**
	 * @return the userName
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * @param userName the userName to set
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * @return the picketLinkSTSConfigFilePath
	 */
	public String getPicketLinkSTSConfigFilePath() {
		return picketLinkSTSConfigFilePath;
	}

	/**
	 * @param picketLinkSTSConfigFilePath the picketLinkSTSConfigFilePath to set
	 */
	public void setPicketLinkSTSConfigFilePath(String picketLinkSTSConfigFilePath) {
		this.picketLinkSTSConfigFilePath = picketLinkSTSConfigFilePath;
	}

	/**
	 * @return the isEncToken
	 */
	public boolean isEncToken() {
		return isEncToken;
	}

	/**
	 * @param isEncToken the isEncToken to set
	 */
	public void setEncToken(boolean isEncToken) {
		this.isEncToken = isEncToken;
	}

	/**
	 * @return the stsName
	 */
	public String getStsName() {
		return stsName;
	}

	/**
	 * @param stsName the stsName to set
	 */
	public void setStsName(String stsName) {
		this.stsName = stsName;
	}

	/**
	 * @return the tokenTTL
	 */
	public int getTokenTTL() {
		return tokenTTL;
	}

	/**
	 * @param tokenTTL the tokenTTL to set
	 */
	public void setTokenTTL(int tokenTTL) {
		this.tokenTTL = tokenTTL;
	}

	/**
	 * @return the keyStoreName
	 */
	public String getKeyStoreName() {
		return keyStoreName;
	}

	/**
	 * @param keyStoreName the keyStoreName to set
	 */
	public void setKeyStoreName(String keyStoreName) {
		this.keyStoreName = keyStoreName;
	}

	/**
	 * @return the signAlias
	 */
	public String getSignAlias() {
		return signAlias;
	}

	/**
	 * @param signAlias the signAlias to set
	 */
	public void setSignAlias(String signAlias) {
		this.signAlias = signAlias;
	}

	/**
	 * @return the inSecurityConfig
	 */
	public InSecurityConfig getInSecurityConfig() {
		return inSecurityConfig;
	}

	/**
	 * @param inSecurityConfig the inSecurityConfig to set
	 */
	public void setInSecurityConfig(InSecurityConfig inSecurityConfig) {
		this.inSecurityConfig = inSecurityConfig;
	}

	/**
	 * @return the outSecurityConfig
	 */
	public OutSecurityConfig getOutSecurityConfig() {
		return outSecurityConfig;
	}

	/**
	 * @param outSecurityConfig the outSecurityConfig to set
	 */
	public void setOutSecurityConfig(OutSecurityConfig outSecurityConfig) {
		this.outSecurityConfig = outSecurityConfig;
	}

}
