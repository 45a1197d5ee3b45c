/*
 * Event that carries a prefix-to-URI namespace map through the event router. The map is held as
 * given and is not copied.
 */
package com.branevel.examine.ui.tools.xpath;

import com.branevel.examine.domain.events.Event;

import java.util.Map;

@Event
public class UpdateNamespacesEvent
{
	private Map<String, String> nsMap;
	
	public UpdateNamespacesEvent(Map<String, String> nsMap)
	{
		this.nsMap = nsMap;
	}
	
	public Map<String, String> getNSMap()
	{
		return nsMap;
	}
}
