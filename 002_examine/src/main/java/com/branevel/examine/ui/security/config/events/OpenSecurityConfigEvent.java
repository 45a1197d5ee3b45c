package com.branevel.examine.ui.security.config.events;

import com.branevel.examine.domain.events.Event;

/**
 * Asks the security configs tab to open the config with the given id; a null id shows the empty
 * view.
 */
@Event
public class OpenSecurityConfigEvent {

	private Long configId;

	public Long getConfigId() {
		return configId;
	}

	public void setConfigId(Long configId) {
		this.configId = configId;
	}
}
