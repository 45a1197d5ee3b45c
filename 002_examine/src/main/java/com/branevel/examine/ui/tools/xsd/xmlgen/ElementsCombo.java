package com.branevel.examine.ui.tools.xsd.xmlgen;

import com.vaadin.data.Item;
import com.vaadin.ui.ComboBox;

import java.util.Collection;

import javax.xml.namespace.QName;

/**
 * A combobox used to display a list of elements (QNames) loaded from a schema.
 */
public class ElementsCombo extends ComboBox {
	public static final String PROP_NAME = "name" ;

	
	/**
	 * Default constructor.
	 */
	public ElementsCombo() {
		initUI() ;
	}

	
	private void initUI() {
		// An empty selection is allowed, so getSelectedElement can return null.
		setNullSelectionAllowed( true );
		setImmediate( true ) ;
		addContainerProperty( PROP_NAME, String.class, "" );
		setItemCaptionPropertyId( PROP_NAME );
		setFilteringMode( FILTERINGMODE_CONTAINS );
	}

	
	/**
	 * Populates the combo with the specified list of element names.
	 */
	public void displayElementNames( Collection<QName> allSchElNames ) {
		removeAllItems() ;
		for ( QName name : allSchElNames ) {
			// The QName itself is the item id, which lets getSelectedElement cast the value
			// straight back.
			Item item = addItem( name );
			// For example, local part "order" in namespace "urn:a" is shown as "order {urn:a}",
			// and "contains" filtering matches against this text.
			String val = name.getLocalPart() + " {"+name.getNamespaceURI()+"}" ;
			item.getItemProperty( PROP_NAME ).setValue( val );
		}
	}
	

	public QName getSelectedElement() {
		return (QName) getValue() ;
	}
	

	
	
}
