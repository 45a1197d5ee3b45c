/*
 * Contract for a settings component that can fill itself from stored settings and write its edits
 * back.
 */
package com.branevel.examine.ui.settings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface ISettingsConfigurer {

    final static Logger log = LoggerFactory.getLogger(ISettingsConfigurer.class);

    void loadSettings();

    void saveSettings();
}
