package com.branevel.examine.ui.projects.events;

import com.branevel.examine.domain.events.Event;

import java.util.Map;

/**
 * Asks for a SOAP project to be created from the WSDL file saved at the given path. The
 * properties are the options chosen on the new-project form.
 */
@Event
public class CreateSoapProjectEvent
{
	private String wsdlFilePath;
	private Map<String, Object> properties;

	public CreateSoapProjectEvent(String wsdlFilePath)
	{
		this.wsdlFilePath = wsdlFilePath;
	}

	public String getWsdlFilePath()
	{
		return wsdlFilePath;
	}

	public Map<String, Object> getProperties()
	{
		return properties;
	}

	public void setProperties(Map<String, Object> properties)
	{
		this.properties = properties;
	}
}
