/*
 * Event carrying the schema file picked in the tree, plus the component that fired it.
 */
package com.branevel.examine.ui.tools.xsd.tree;

import com.branevel.examine.domain.events.Event;
import com.vaadin.ui.Component;

import java.io.File;

@Event
public class SchemaSelectedEvent
{
	/**
	 * Null until setSource is called. SchemasTree sets itself before firing, so subscribers can
	 * tell where a selection came from.
	 */
	Component source;
	
	File schemaFile;
	
	public SchemaSelectedEvent(File schemaFile)
	{
		this.schemaFile = schemaFile;
	}
	
	public File getSchemaFile()
	{
    	return schemaFile;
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
