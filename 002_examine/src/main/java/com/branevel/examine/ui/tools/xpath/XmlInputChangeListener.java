/*
 * Rebuilds the namespace map whenever the watched XML input changes. It reads the current XML from
 * the viewer, parses it, collects the namespaces declared on the root element, and fires an
 * UpdateNamespacesEvent with the resulting prefix-to-URI map.
 */
package com.branevel.examine.ui.tools.xpath;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.utils.CastUtils;
import com.branevel.examine.domain.utils.xml.XmlUtils;
import com.branevel.examine.ui.tools.xml.IXmlViewer;
import com.vaadin.data.Property;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Namespace;

public class XmlInputChangeListener implements Property.ValueChangeListener
{
	public static final String err_msg = I18nHelper.str("error.parsing.xml.input.please.enter.a.valid.xml.string");
	
	IXmlViewer xmlViewer;

	public XmlInputChangeListener(IXmlViewer xmlViewer)
	{
		this.xmlViewer = xmlViewer;
	}
	
	public void valueChange(Property.ValueChangeEvent event)
	{
		String xml = xmlViewer.getCurrentXml();
		
		// The event is fired even when parsing fails or the root declares nothing; in those cases
		// it carries an empty map.
		Map<String, String> nsmap = new HashMap<String, String>();
		Document doc = XmlUtils.getDom4JDocument(xml);
		if (doc != null)
		{
			List<Namespace> namespaces;
			
			// Only declarations on the root element are collected. Namespaces declared on nested
			// elements are not included.
			List nsList = doc.getRootElement().declaredNamespaces();
			if (nsList != null && !nsList.isEmpty())
			{
				namespaces = CastUtils.cast(nsList);
				
				for (Namespace ns : namespaces)
				{
					// If two declarations share a prefix, the later one overwrites the earlier in
					// the map.
					nsmap.put(ns.getPrefix(), ns.getURI());	
				}
			}	
		}
		
		UpdateNamespacesEvent evt = new UpdateNamespacesEvent(nsmap);
		ExamineApp.get().getEventRouter().fire(evt);
	}
}
