/*
 * Contract for each tab of the STS client settings: load fills the UI from a config, and update
 * writes the UI values back into it, possibly rejecting them.
 */
package com.branevel.examine.ui.tools.stsclient;

import com.branevel.examine.domain.soap.security.sts.client.STSClientConfig;
import com.branevel.examine.ui.common.InvalidConfigurationException;
import com.vaadin.ui.Component;

public interface ISTSClientConfigurer extends Component {

	public void load(STSClientConfig clientCfg);
	
	public void update(STSClientConfig clientCfg) throws InvalidConfigurationException;
	
}
