/*
 * Contract for a JMS settings tab that copies its fields into or out of a JmsConfig.
 */
package com.branevel.examine.ui.projects.soap.jms;

import com.branevel.examine.domain.soap.jms.JmsConfig;

public interface IJmsConfigurer {

	void saveConfig(final JmsConfig cfg);

	void loadConfig(final JmsConfig cfg);
}
