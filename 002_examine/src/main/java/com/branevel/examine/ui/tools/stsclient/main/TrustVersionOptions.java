package com.branevel.examine.ui.tools.stsclient.main;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.security.sts.client.STSClientConfig;
import com.branevel.examine.domain.soap.security.sts.client.TrustVersion;
import com.vaadin.data.Item;

/**
 * Radio-style picker whose item ids are the TrustVersion constants themselves, so the selected
 * value casts straight back to the enum.
 */
public class TrustVersionOptions extends AbstractHorizontalOptions
{
        public static final String caption = I18nHelper.str("ws.trust.version");
        
        public TrustVersionOptions() {
                super(caption);
                populateItems();
        }
        
        /**
         * The strings stored under "name" are labels only; the config stores the enum constant.
         */
        private void populateItems() {
                Item item = addItem(TrustVersion.Trust10);
                item.getItemProperty("name").setValue("1.0");

                item = addItem(TrustVersion.Trust13);
                item.getItemProperty("name").setValue("1.3");
        }


        public void load(STSClientConfig cfg) {
		setVersion(cfg.getTrustVersion());
        }

        public void update(STSClientConfig cfg) {
                cfg.setTrustVersion(getVersion());
        }
        
        private void setVersion(TrustVersion ver) {
                select(ver);
        }
        
        /**
         * Null when nothing is selected, and that null is written to the config by update.
         */
        private TrustVersion getVersion() {
                return (TrustVersion) getValue();
        }
}
