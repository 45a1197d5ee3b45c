package com.branevel.examine.ui.tools.xsd.xmlgen;

import com.branevel.examine.domain.events.Event;
import com.branevel.examine.domain.utils.xmlgen.XmlGenOptions;

/**
 * An event that fired when user changes the XML generate options.
 */
@Event
public class XmlGenOptionsCreatedEvent {
	/**
	 * Set once in the constructor; receivers get the same instance the dialog built.
	 */
	XmlGenOptions options ;
	
	
	public XmlGenOptionsCreatedEvent( XmlGenOptions options ) {
		this.options = options ;
	}


	public XmlGenOptions getOptions() {
		return options;
	}
	
	
}
