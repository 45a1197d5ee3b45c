/*
 * Registers the Bouncy Castle JCE provider when a startup lifecycle event arrives. handleEvent
 * skips null and non-startup events, then calls registerBC. registerBC looks the provider up by
 * name first, so a repeated startup or manual call does not add it twice.
 */
package com.branevel.examine.domain.security;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.lifecycle.ILifecycleListener;
import com.branevel.examine.domain.lifecycle.LifecycleEvent;
import com.branevel.examine.domain.lifecycle.LifecycleEventType;

import java.security.Provider;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Register JCE provider using bouncy castle for encryption handing
 */
public class BouncyCastleInstaller implements ILifecycleListener {

	public final String BC_PROVIDER = "BC";
	
	public static final Logger logger = LoggerFactory.getLogger(BouncyCastleInstaller.class);
	
	/** {@inheritDoc} */
	@Override
	public void handleEvent(LifecycleEvent event) {
		if(null != event) {
			if(event.getEventType() == LifecycleEventType.STARTUP_EVENT) {
				this.registerBC();
			}
		}		
	}

    /**
     * Register JCE provider with Bouncy Castle if not already done.
     */
    public void registerBC() {
		// Bouncy Castle registers itself under the name "BC", so a non-null result means it is
		// already installed.
		Provider p = Security.getProvider(BC_PROVIDER);
		if (p == null) {
            logger.info(I18nHelper.str("installing.bouncycastle.jce.provider"));
			// addProvider appends at the lowest priority, so providers already installed still win
			// for algorithms they share unless "BC" is requested by name.
			Security.addProvider(new BouncyCastleProvider());
		} else {
            logger.info(I18nHelper.str("bouncycastle.provider.already.available"));
		}
	}
}
