/*
 * Edits the quality-of-service part of a JmsConfig: time to live, bytes versus text messages,
 * priority, delivery mode and receive timeout. loadConfig turns the config's numbers into text and
 * a slider position, with fallbacks for an out-of-range priority or a missing delivery mode.
 * saveConfig parses the text back and uses zero when a number cannot be read.
 */
package com.branevel.examine.ui.projects.soap.jms;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.jms.JmsConfig;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.OptionGroup;
import com.vaadin.ui.Slider;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import java.util.Arrays;

public class JmsQosParametersTab extends VerticalLayout implements IJmsConfigurer {

	public static final String LBL_BYTES_MSG = I18nHelper.str("send.as.bytes.message");
	public static final String LBL_TTL = I18nHelper.str("time.to.live");
	public static final String LBL_PRIORITY = I18nHelper.str("priority");
	public static final String LBL_DEL_MODE = I18nHelper.str("delivery.mode");
	public static final String LBL_RECV_TO = I18nHelper.str("receive.timeout1");

	private TextField tfTTL;
	private TextField tfCorrId;
	private TextField tfRecvTO;
	private Slider slPriority;
	private CheckBox cbBytesMsg;
	private CheckBox cbTxSession;
	private OptionGroup optDelMode;


	public JmsQosParametersTab() {
		initUI();
	}

	private void initUI() {
		setSpacing(true);
		setMargin(true);

		FormLayout fl = new FormLayout();
		fl.setSpacing(true);
		tfTTL = new TextField(LBL_TTL);
		fl.addComponent(tfTTL);

		cbBytesMsg = new CheckBox(LBL_BYTES_MSG);
		fl.addComponent(cbBytesMsg);

		// The slider spans priorities 0 to 9, and loadConfig relies on this range to catch values
		// outside it.
		slPriority = new Slider(LBL_PRIORITY, 0, 9);
		slPriority.setImmediate(true);
		slPriority.setWidth("200px");
		fl.addComponent(slPriority);

		optDelMode = new OptionGroup(LBL_DEL_MODE, Arrays.asList(JmsConfig.DeliveryType.values()));
		optDelMode.setStyleName("inline");
		fl.addComponent(optDelMode);

		tfRecvTO = new TextField(LBL_RECV_TO);
		fl.addComponent(tfRecvTO);

		addComponent(fl);
	}

	@Override
	public void loadConfig(final JmsConfig cfg) {
		if (cfg != null) {
			// The box is ticked for BYTES messages and cleared for any other type.
			cbBytesMsg.setValue(cfg.getMessageType() == JmsConfig.MessageType.BYTES);
			// Numbers are shown as plain decimal text, so a time to live of 0 appears as "0".
			tfTTL.setValue("" + cfg.getTimeToLive());
			try {
				slPriority.setValue((double)cfg.getPriority());
			} catch (Slider.ValueOutOfBoundsException e) {
				// fall back to the middle priority
				try {
					// 4.0 lies inside the 0 to 9 range, so this second setValue stays within
					// bounds.
					slPriority.setValue(4.0);
				} catch (Slider.ValueOutOfBoundsException e1) {
				}
			}
			JmsConfig.DeliveryType delType = cfg.getDeliveryMode();
			// A missing delivery mode shows as PERSISTENT.
			optDelMode.setValue(delType != null ? delType : JmsConfig.DeliveryType.PERSISTENT);
			tfRecvTO.setValue("" + cfg.getReceiveTimeout());
		}
	}

	@Override
	public void saveConfig(final JmsConfig cfg) {
		if (cfg != null) {
			Boolean isUseBytes = (Boolean)cbBytesMsg.getValue();
			// A checked box sends BYTES messages, an unchecked one TEXT.
			cfg.setMessageType(isUseBytes ? JmsConfig.MessageType.BYTES : JmsConfig.MessageType.TEXT);
			long ttl = 0;
			try {
				// Empty or non-numeric text, such as "abc" or "", makes parseLong throw
				// NumberFormatException and leaves ttl at 0, while "5000" saves 5000.
				ttl = Long.parseLong((String)tfTTL.getValue());
			} catch (NumberFormatException e) {}
			cfg.setTimeToLive(ttl);

			Double priority = (Double)slPriority.getValue();
			// byteValue drops any fractional part, so a slider value of 6.7 would be saved as
			// priority 6.
			cfg.setPriority(priority.byteValue());

			cfg.setDeliveryMode((JmsConfig.DeliveryType)optDelMode.getValue());

			long timeOut = 0L;
			try {
				// Same rule as time to live: text that cannot be parsed saves a timeout of 0.
				timeOut = Long.parseLong((String)tfRecvTO.getValue());
			} catch (NumberFormatException e) {}
			cfg.setReceiveTimeout(timeOut);
		}
	}
}
