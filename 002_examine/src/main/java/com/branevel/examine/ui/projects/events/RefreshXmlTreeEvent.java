package com.branevel.examine.ui.projects.events;

import com.branevel.examine.domain.events.Event;

import org.dom4j.Document;

/**
 * Notifies the source to refresh the XML tree using the document attached.
 */
@Event
public class RefreshXmlTreeEvent
{
	private Document doc;
	
	public void setDocument(Document doc)
	{
		this.doc = doc;
	}
	
	/**
	 * Pairs with setDocument despite the different name.
	 */
	public Document getDoc()
	{
		return doc;
	}
}
