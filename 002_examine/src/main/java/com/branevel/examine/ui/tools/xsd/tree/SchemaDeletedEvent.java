/*
 * Event announcing that the schema with a given id was deleted, tagged with the component that
 * fired it.
 */
package com.branevel.examine.ui.tools.xsd.tree;

import com.branevel.examine.domain.events.Event;
import com.vaadin.ui.Component;

@Event
public class SchemaDeletedEvent
{
	/**
	 * Null until setSource is called. SchemasTree sets itself here before firing.
	 */
	Component source;
	
	private Long schId;
	
	public Long getSchId()
    {
    	return schId;
    }
	
	public SchemaDeletedEvent(Long schId)
	{
		this.schId = schId;
	}
	
	public Component getSource()
	{
		return source;
	}

	public void setSource(Component source)
	{
		this.source = source;
	}
}
