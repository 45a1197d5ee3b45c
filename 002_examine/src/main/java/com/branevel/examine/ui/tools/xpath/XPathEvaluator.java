/*
 * Parses the input XML with dom4j and evaluates the XPath expression against it with the given
 * namespace bindings. It then fires the outcome as an XPathResultEvent on the application event
 * router. Each call to evaluate parses the XML again.
 */
package com.branevel.examine.ui.tools.xpath;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.utils.xml.XmlUtils;

import java.util.Map;

import org.dom4j.Document;
import org.jaxen.JaxenException;

public class XPathEvaluator
{
	String xpe;
	String inputXml;
	private Map<String, String> namespaces;
	
	public XPathEvaluator(String xpe, String inputXml, Map<String, String> namespaces)
	{
		this.xpe = xpe;
		this.inputXml = inputXml;
		this.namespaces = namespaces;
	}
	
	
	public void evaluate()
	{
		Document doc = XmlUtils.getDom4JDocument(inputXml);
		
		// When the XML does not parse, no event is fired, so subscribers keep their previous
		// state.
		if (doc != null)
		{
			XPathResultEvent evt;
			
			try
			{
				Object result = XmlUtils.evaluateXPath(doc, xpe, namespaces);
				evt = new XPathResultEvent(result, null);
			}
			catch (JaxenException e)
			{
				evt = new XPathResultEvent(null, e);
			}
			
			ExamineApp.get().getEventRouter().fire(evt);
		}
	}
}
