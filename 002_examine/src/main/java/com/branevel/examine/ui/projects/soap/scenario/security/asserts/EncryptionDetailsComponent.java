/*
 * Offers three drop-downs: the encryption key identifier type, the symmetric encryption algorithm
 * and the key transport algorithm. Each starts on a default, and EncryptionComponent reads and
 * sets them as plain strings. The grid has two columns, and each row is filled by adding a label
 * and then its drop-down, so the two sit side by side.
 */
package com.branevel.examine.ui.projects.soap.scenario.security.asserts;

import static com.branevel.examine.domain.i18n.I18nHelper.str;

import com.vaadin.data.Item;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;
import com.vaadin.ui.GridLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Select;

import java.util.ArrayList;
import java.util.List;

public class EncryptionDetailsComponent extends GridLayout {

	private Select encKeyIdCombo;

	private Select encAlgCombo;

	private Select encKeyTransportCombo;

	private final String PROP_LABEL = "label";

	private static List<String> encAlg;

	private static List<String> encKeyTransAlgo;

	static {
		encAlg = new ArrayList<String>();
		encAlg.add("http://www.w3.org/2001/04/xmlenc#tripledes-cbc");
		encAlg.add("http://www.w3.org/2001/04/xmlenc#aes128-cbc");
		encAlg.add("http://www.w3.org/2001/04/xmlenc#aes192-cbc");
		encAlg.add("http://www.w3.org/2001/04/xmlenc#aes256-cbc");

		encKeyTransAlgo = new ArrayList<String>();
		encKeyTransAlgo.add("http://www.w3.org/2001/04/xmlenc#rsa-1_5");
		encKeyTransAlgo.add("http://www.w3.org/2001/04/xmlenc#rsa-oaep-mgf1p");
	}

	public EncryptionDetailsComponent() {
		initUI();
	}

	private void initUI() {
		setWidth("100%");
		setSpacing(true);
		setColumnExpandRatio(0, 0.2f);
		setColumnExpandRatio(1, 0.5f);
		setColumns(2);
		// Only three of the five declared rows are filled by the methods below.
		setRows(5);
		addEncKeyId();
		addEncAlgo();
		addEncKeyTransportAlgo();
	}

	private void addEncKeyTransportAlgo() {
		Label lblKeyTransportAlg = new Label(str("key.transport.algorithm"));
		addComponent(lblKeyTransportAlg);
		addComponent(getEncKeyTransportCombo());
	}

	private Component getEncKeyTransportCombo() {
		encKeyTransportCombo = new Select();
		encKeyTransportCombo.setWidth("400px");
		encKeyTransportCombo.setNullSelectionAllowed(false);
		for (final String id : encKeyTransAlgo) {
			encKeyTransportCombo.addItem(id);
		}
		// Preselects a default, which stays in place until setEncKeyTransport picks another value.
		encKeyTransportCombo
				.select("http://www.w3.org/2001/04/xmlenc#rsa-1_5");
		return encKeyTransportCombo;
	}

	private void addEncAlgo() {
		Label lblEncAlg = new Label(str("encryption.algorithm"));
		addComponent(lblEncAlg);
		addComponent(getEncAlgCombo());
		setComponentAlignment(lblEncAlg, Alignment.MIDDLE_CENTER);
	}

	private Component getEncAlgCombo() {
		encAlgCombo = new Select();
		encAlgCombo.setWidth("400px");
		encAlgCombo.setNullSelectionAllowed(false);
		for (final String id : encAlg) {
			encAlgCombo.addItem(id);
		}
		encAlgCombo.select("http://www.w3.org/2001/04/xmlenc#tripledes-cbc");
		return encAlgCombo;
	}

	private void addEncKeyId() {
		Label lblKeyId = new Label(str("key.identifier"));
		addComponent(lblKeyId);
		addComponent(getEncKeyIdCombo());
		setComponentAlignment(lblKeyId, Alignment.MIDDLE_CENTER);
	}

	private Component getEncKeyIdCombo() {
		encKeyIdCombo = new Select();
		encKeyIdCombo.setNullSelectionAllowed(false);
		// Each caption comes from a label property set to the same string as the item id, so the
		// list shows the identifier names.
		encKeyIdCombo.addContainerProperty(PROP_LABEL, String.class, "");
		encKeyIdCombo.setItemCaptionPropertyId(PROP_LABEL);
		final WSKeyIdentifiers[] values = WSKeyIdentifiers.values();
		for (final WSKeyIdentifiers id : values) {
			Item item = encKeyIdCombo.addItem(id.toString());
			item.getItemProperty(PROP_LABEL).setValue(id.toString());
		}
		// item ids are the string forms of the identifiers
		encKeyIdCombo.select(WSKeyIdentifiers.ISSUER_SERIAL.toString());
		return encKeyIdCombo;
	}

	/**
	 * Returns the selected item id, which is the identifier's string form, or null if nothing is
	 * selected.
	 */
	public String getEncKeyId() {
		return (String) encKeyIdCombo.getValue();
	}

	public String getEncAlgorithm() {
		return (String) encAlgCombo.getValue();
	}

	public String getEncKeyTransport() {
		return (String) encKeyTransportCombo.getValue();
	}

	/**
	 * Selects by item id, so id must be the string form of a WSKeyIdentifiers constant, as
	 * returned by getEncKeyId.
	 */
	public void setEncKeyId(String id) {
		encKeyIdCombo.select(id);
	}

	public void setEncAlgorithm(String alg) {
		encAlgCombo.select(alg);
	}

	public void setEncKeyTransport(String digAlg) {
		encKeyTransportCombo.select(digAlg);
	}

}
