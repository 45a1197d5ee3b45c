package com.branevel.examine.ui.sts.server;

import com.branevel.examine.domain.soap.security.sts.STSConfig;
import com.branevel.examine.ui.common.InvalidConfigurationException;
import com.vaadin.ui.Component;

/**
 * A UI component that displays and edits part of an STS configuration.
 */
public interface ISTSConfigurer extends Component {
    /**
     * @param config the configuration to display
     */
    public void load(STSConfig config);

    /**
     * @param config the configuration to write the UI values into
     * @throws InvalidConfigurationException if the entered values are invalid
     */
    public void save(STSConfig config) throws InvalidConfigurationException;
}
