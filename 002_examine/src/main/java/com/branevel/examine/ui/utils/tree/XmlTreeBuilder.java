package com.branevel.examine.ui.utils.tree;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.utils.xml.XmlUtils;
import com.vaadin.data.util.HierarchicalContainer;
import com.vaadin.terminal.Resource;
import com.vaadin.ui.Tree;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.DOMReader;

import java.io.StringReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XmlTreeBuilder 
{
	/** The loaded Document value */
	private Document doc;
	
	/** A logger for this class */
	private static final Logger logger = LoggerFactory.getLogger(XmlTreeBuilder.class);
	
	/** Hierarchical data container for the xml tree */
	private HierarchicalContainer container;
	
	/** the xml tree used to display the DOM document that was loaded */
	private Tree tree;
	
	/** Flag for whether a {@link TreeItem} will also contain its corresponding
	 *  dom4j node */
	private boolean isDataOnItem = true;

	
	// = Constructors ====================================================
	
	public XmlTreeBuilder() 
	{
		this(null);
	}
	
	public XmlTreeBuilder(HierarchicalContainer container)
	{
		this.container = container;
		
		// Create a default container if none is set.
		if (container == null)
		{
			initContainer();
		}
	}
		
		
	// = Other ===========================================================
		
	/** Clears the container, parses the given xml text into a Document, 
	 *  updates the container with the Document, and requests a repaint
	 *  of the tree. */
	public void setDataSource(String xmlText) 
	{
		container.removeAllItems();
		doc = null;
		
		if (StringUtils.isNotEmpty(xmlText))
		{			
			try
			{
				doc = XmlUtils.newSaxReader().read(new StringReader(xmlText));
				
				refreshContainer();
			} 
			catch (DocumentException e)
			{
				logger.error(I18nHelper.str("error.occurred.while.building.dom4j.document"), e);
				ExamineApp.get().showNotification(I18nHelper.str("request.xml.is.malformed"), e.getMessage());
			}
		}
	}
	
	/** Converts the given org.w3c.dom.Document into the tree's document and refreshes the container. */
	public void setDataSource(org.w3c.dom.Document domDoc) 
	{
		if (domDoc != null)
		{
			doc = new DOMReader().read(domDoc);
			refreshContainer();
		}
	}
	
	/** Sets the tree's document as a dom4j.Document and refreshes the container. */
	public void setDataSource(Document dom4jDoc) 
	{
		if (dom4jDoc != null)
		{
			doc = dom4jDoc;
			refreshContainer();
		}
	}
	
	private void refreshContainer() 
	{
		container.removeAllItems();
		getXmlTree().setContainerDataSource(populateContainer());
		getXmlTree().requestRepaint();
	}
	
	protected void initContainer()
	{
		container = new HierarchicalContainer();
		container.addContainerProperty("prop.item", 	TreeItem.class, null);
		container.addContainerProperty("prop.name", 	String.class, 	null);
		container.addContainerProperty("prop.icon", 	Resource.class, null);						
	}
	
	public Tree getXmlTree()
	{
		if (tree == null)
		{
			tree = new Tree();
			tree.setSizeFull();
			tree.setContainerDataSource(container);
			tree.setItemIconPropertyId("prop.icon");
			tree.setItemCaptionPropertyId("prop.name");
		}
		return tree;
	}
	
	protected HierarchicalContainer populateContainer()
	{
		if (doc != null)
		{
			XmlTreeUtils treeUtils = new XmlTreeUtils(container, isDataOnItem);
			
			treeUtils.processDocument(doc, null);			
		}
		else
		{
			logger.info(I18nHelper.str("could.not.build.xml.tree.for.null.dom4j.document"));
		}
		
		return container;
	}
	
	public String getDocumentAsXml() 
	{
		return (doc != null)? doc.asXML() : "";
	}
	
	public Document getDocument() 
	{
		return doc;
	}
	
	
	// = Accessors/mutators ==============================================
	
	public boolean isDataOnItem()
	{
		return isDataOnItem;
	}

	public void setDataOnItem(boolean dataOnItem)
	{
		this.isDataOnItem = dataOnItem;
	}
}
