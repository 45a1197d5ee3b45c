/*
 * Lets the user pick between the two SOAP versions and copies the choice to and from an
 * STSClientConfig. The constructor registers the SoapVersion constants as items, load selects the
 * config's version, and update writes the current selection back.
 */
package com.branevel.examine.ui.tools.stsclient.main;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.security.sts.client.STSClientConfig;
import com.branevel.examine.domain.soap.security.sts.client.SoapVersion;
import com.vaadin.data.Item;

public class SoapVersionOptions extends AbstractHorizontalOptions
{
        public static final String caption = I18nHelper.str("soap.version");
        
        public SoapVersionOptions() {
                super(caption);
                populateItems();
        }
        
        private void populateItems() {
                // The item id is the enum constant itself, so getVersion can cast the selected
                // value straight back to SoapVersion; the "name" property only holds the version
                // text, 1.1 or 1.2.
                Item item = addItem(SoapVersion.SOAP11);
                item.getItemProperty("name").setValue("1.1");
                
                item = addItem(SoapVersion.SOAP12);
                item.getItemProperty("name").setValue("1.2");
        }


        public void load(STSClientConfig cfg) {
		setVersion(cfg.getSoapVersion());
        }

        /**
         * Whatever value the base class reports as selected is written unchanged, so load followed
         * by update with no user change writes back the version that was loaded.
         */
        public void update(STSClientConfig cfg) {
                cfg.setSoapVersion(getVersion());
        }
        
        private void setVersion(SoapVersion ver) {
                select(ver);
        }
        
        private SoapVersion getVersion() {
                return (SoapVersion) getValue();
        }
}
