/*
 * Shows a set of ElementPart objects as an editable table in which each row holds one part plus
 * its element id, name, namespace and encryption mode as separate cells. Parts enter through
 * addPart, which skips any part equal to one already shown. getParts later writes the edited cell
 * values back into the stored part objects. A generated checkbox column collects row ids in a
 * pending list, and deleteSelectedRows removes those rows when asked.
 */
package com.branevel.examine.ui.projects.soap.scenario.security.asserts;

import static com.branevel.examine.domain.i18n.I18nHelper.str;

import com.branevel.examine.domain.soap.security.assertions.ElementPart;
import com.branevel.examine.domain.soap.security.assertions.ElementPart.EncryptionModifier;
import com.vaadin.data.Container;
import com.vaadin.data.Item;
import com.vaadin.data.Property;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.DefaultFieldFactory;
import com.vaadin.ui.Field;
import com.vaadin.ui.Select;
import com.vaadin.ui.Table;
import com.vaadin.ui.TableFieldFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ElementPartsTable extends Table {

	public static final String SEL = "";

	public static final String ID = str("element.id");

	public static final String NAME = str("element.name");

	public static final String NS = str("namespace");

	public static final String MODE = str("mode");

	public static final String PROP_SEL = "prop.sel";

	public static final String PROP_ID = "prop.id";

	public static final String PROP_NAME = "prop.name";

	public static final String PROP_NS = "prop.ns";

	public static final String PROP_MODE = "prop.mode";

	public static final String PROP_PART = "prop.part";

	private final String STYLE_NAME = "element-parts";

	/**
	 * Sets the visible column order. PROP_PART is left out, so each row carries its ElementPart
	 * object as a hidden property.
	 */
	public final String[] HEADERS = new String[] {
	// headers
			PROP_SEL, PROP_ID, PROP_NAME, PROP_NS, PROP_MODE };
	
	private static Logger logger = LoggerFactory.getLogger(ElementPartsTable.class);

	// items to be deleted, deletion is done by delete button
	private List<Object> itemsToBeDeleted;

	ElementPartsTable() {
		init();
		itemsToBeDeleted = new ArrayList<Object>();
	}

	private void init() {
		setNullSelectionAllowed(false);
		setPageLength(5);
		setSortDisabled(true);
		setEditable(true);
		setWidth("75%");
		setColumnWidth(PROP_ID, 125);
		setColumnWidth(PROP_NAME, 175);
		setColumnExpandRatio(PROP_NS, 1.0f);
		setImmediate(true);
		setWriteThrough(false);
		addStyleName(STYLE_NAME);
		// Each cell gets its own checkbox that carries the row's item id as data, so the listener
		// knows which row to add to or drop from the pending deletion list. Immediate mode sends
		// every toggle to the server at once.
		addGeneratedColumn(PROP_SEL, new ColumnGenerator() {
			@Override
			public Component generateCell(Table source, Object itemId,
					Object columnId) {
				final CheckBox cb = new CheckBox();
				cb.setImmediate(true);
				cb.setData(itemId);
				cb.addListener(new Property.ValueChangeListener() {
					@Override
					public void valueChange(Property.ValueChangeEvent event) {
						Boolean isSel = (Boolean) cb.getValue();
						Object itemId = cb.getData();
						if (isSel) {
							itemsToBeDeleted.add(itemId);
						} else {
							itemsToBeDeleted.remove(itemId);
						}
					}
				});
				return cb;
			}
		});
		addContainerProperty(PROP_ID, String.class, "");
		addContainerProperty(PROP_NAME, String.class, "");
		addContainerProperty(PROP_NS, String.class, null);
		addContainerProperty(PROP_MODE, String.class, null);
		addContainerProperty(PROP_PART, ElementPart.class, null);
		// Explicit header mode makes the table use the captions set below. They map by position
		// onto HEADERS, so both arrays must keep the same order.
		setColumnHeaderMode(COLUMN_HEADER_MODE_EXPLICIT);
		setVisibleColumns(HEADERS);
		setColumnHeaders(new String[] {
				SEL, // sel
				// headers
				ID, NAME, NS, MODE });
		setTableFieldFactory(new TableFieldFactory() {
			@Override
			public Field createField(Container container, Object itemId,
					Object propertyId, Component uiContext) {
				Field f = null;
				Object result;
				// The mode cell is a drop-down whose item ids are the toString forms of the
				// EncryptionModifier constants, the same form addPart stores, so a row's current
				// value matches an entry.
				if (propertyId.equals(PROP_MODE)) {
					Select selMode = new Select();
					selMode.setNullSelectionAllowed(false);
					selMode.setImmediate(true);
					for (final EncryptionModifier mode : EncryptionModifier
							.values()) {
						selMode.addItem(mode.toString());
					}
					result = selMode;
				} else {
					// Every other column gets Vaadin's default field for its property type, which
					// is a text field for these String properties.
					result = DefaultFieldFactory.get().createField(container,
							itemId, propertyId, uiContext);
				}
				return (Field) result;
			}
		});
	}

	public void addRow() {
		addPart(new ElementPart());
	}

	/**
	 * Removes every row whose checkbox was ticked, in the order the boxes were ticked.
	 */
	public void deleteSelectedRows() {
		for (final Object id : itemsToBeDeleted) {
			removeItem(id);
			logger.debug(str("deleted.item.0",id));
		}
	}

	/**
	 * Updates each row's stored ElementPart from its id, name, namespace and mode cells, then
	 * collects it. Because the result is a HashSet, rows whose parts end up equal yield a single
	 * entry.
	 */
	public Set<ElementPart> getParts() {
		Set<ElementPart> parts = new HashSet<ElementPart>();
		Collection itemIds = getItemIds();
		for (final Object id : itemIds) {
			Item item = getItem(id);
			ElementPart part = (ElementPart) item.getItemProperty(PROP_PART).getValue();
			String elId = (String) item.getItemProperty(PROP_ID).getValue();
			String elName = (String) item.getItemProperty(PROP_NAME).getValue();
			String elNS = (String) item.getItemProperty(PROP_NS).getValue();
			String elMode = (String) item.getItemProperty(PROP_MODE).getValue();
			part.setElementId(elId);
			part.setElementName(elName);
			part.setNs(elNS);
			// Each row's mode must hold the name of an EncryptionModifier constant, because
			// valueOf throws on any other value.
			part.setMode(EncryptionModifier.valueOf(elMode));
			parts.add(part);
		}
		logger.debug(str("returning.0.parts.for.this.security.assertion", parts.size()));
		return parts;
	}

	public void loadParts(Collection<ElementPart> partsToShow) {
		if (partsToShow != null) {
			for (final ElementPart part : partsToShow) {
				addPart(part);
			}
		}
	}

	/**
	 * Stores the part object itself in the hidden column so getParts can update and return it. Its
	 * fields are copied into the visible cells for editing.
	 */
	public void addPart(ElementPart part) {
		if (!containsPart(part)) {
			Object itemId = addItem();
			Item item = getItem(itemId);
			item.getItemProperty(PROP_PART).setValue(part);
			item.getItemProperty(PROP_ID).setValue(part.getElementId());
			item.getItemProperty(PROP_NAME).setValue(part.getElementName());
			item.getItemProperty(PROP_NS).setValue(part.getNs());
			item.getItemProperty(PROP_MODE).setValue(part.getMode().toString());
		} else {
			logger.warn(str("not.adding.part.because.there.is.already.an.element.part.with.the.same.content"), part);
		}
	}

	/**
	 * Compares the part with each row's stored part using ElementPart.equals and stops at the
	 * first match. An empty table gives false.
	 */
	private boolean containsPart(ElementPart part) {
		boolean isPresent = false;
		final Collection<?> itemIds = getItemIds();
		for (final Object id : itemIds) {
			final Item item = getItem(id);
			final ElementPart ep = (ElementPart) item.getItemProperty(PROP_PART).getValue();
			isPresent = part.equals(ep);
			if (isPresent) {
				break;
			}
		}
		return isPresent;
	}

}
