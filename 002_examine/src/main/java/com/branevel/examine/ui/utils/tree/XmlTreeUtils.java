/*
 * Walks a dom4j document depth-first and adds one container item for each element, non-blank text
 * node, attribute and namespace, linking each item to its parent so the hierarchical container
 * mirrors the XML nesting. processDocument starts at the root element. processElement adds the
 * element, then its attributes, then its content in document order, recursing into child elements.
 * getTreeItem builds each TreeItem, and addItem stores it in the container with its name and icon.
 * Only element items are allowed to have children.
 */
package com.branevel.examine.ui.utils.tree;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.utils.CastUtils;
import com.vaadin.data.Container;
import com.vaadin.data.Item;
import com.vaadin.data.Property;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XmlTreeUtils
{
	/**
	 * Icon paths, one per node kind, are handed to each TreeItem, which exposes them through
	 * getIconAsResource when addItem fills the icon property.
	 */
	public static final String ICON_ELEMENT = "/icons/element.gif";
	public static final String ICON_ATTR 	= "/icons/attribute.gif";
	public static final String ICON_TEXT 	= "/icons/xml_text_node.gif";
	public static final String ICON_NS 		= "/icons/namespace.gif";
	    
    private static final Logger logger = LoggerFactory.getLogger(XmlTreeUtils.class);
    
    /**
     * Shared by the whole recursive walk. Only processDocument checks it for null; every other
     * process method reaches addItem, which uses it directly.
     */
    private Container.Hierarchical container = null;
    /**
     * When false, TreeItems carry name, type and icon but not the dom4j node.
     */
    private boolean isDataOnItem = true; 
    
    
    // = Constructors ====================================================
    
    public XmlTreeUtils(Container.Hierarchical container, boolean dataOnItem)
    {
    	this.container = container;
    	this.isDataOnItem = dataOnItem;
    }
    
    
    // = Public Methods ==================================================
    
    public void processDocument( Document doc, TreeItem parentItem )
    {
        // A null container or document makes this do nothing. A null parentItem makes the root
        // element a top-level tree item.
        if ( container != null && doc != null )
        {
            Element rootEl = doc.getRootElement();
        
            processElement( rootEl, parentItem );
        }
    }
    
    public void processElement( Element currEl, TreeItem parentItem )
    {
        if ( currEl != null )
        {
            // add current element to the tree.
            String value = currEl.getQualifiedName();
        	// Elements are captioned by qualified name, prefix included, e.g. soap:Envelope.
        	TreeItem elItem = getTreeItem(value, XMLItemType.XMLElement, currEl, ICON_ELEMENT);
        	// Elements are added with children allowed; text, attribute and namespace items are
        	// added as leaves.
        	addItem(elItem, parentItem, true);
            
            logger.trace(I18nHelper.str("added.element"), elItem);
            
            // add attributes
            List attrs = currEl.attributes();

            // Attributes are added before any content, so they are listed first under their
            // element.
            for ( Attribute attr : CastUtils.cast(attrs, Attribute.class ) )
            {
                processAttribute( attr, elItem );
            }

            // add text, nested elements and namespaces. 
            List content = currEl.content();

            // Content nodes that are not Text, Element or Namespace, such as comments, match no
            // branch and get no item.
            for ( Object obj : content )
            {                
                if ( obj instanceof Text )
                {
                    processText( (Text)obj, elItem );
                }
                else if ( obj instanceof Element )
                {
                    // The recursion goes as deep as the elements are nested.
                    processElement( (Element)obj, elItem );
                }
                else if ( obj instanceof Namespace )
                {
                    processNamespace( (Namespace)obj, elItem );
                }
            }
        }
    }
    
    public void processText( Text text, TreeItem parentItem )
    {
        if ( text != null )
        {
            String value = text.getStringValue();        
            
            // isWhitespace is true for empty and all-whitespace strings, so indentation like a
            // newline plus spaces between elements gets no item.
            if ( !StringUtils.isWhitespace(value) )
            {
                TreeItem item = getTreeItem(value, XMLItemType.XMLText, text, ICON_TEXT);
                
                addItem(item, parentItem, false);
                
                logger.trace(I18nHelper.str("added.text.item.with.value.0", item));
            }            
        }
    }
    
    public void processAttribute( Attribute attr, TreeItem parentItem )
    {
        if ( attr != null )
        {
            // The caption mirrors markup syntax: attribute id with text 42 becomes id="42". The
            // attribute text is inserted as is.
            String value = attr.getQualifiedName() + "=" + "\"" + attr.getText() +"\"";

            TreeItem item = getTreeItem(value, XMLItemType.XMLAttribute, attr, ICON_ATTR);
        	
            addItem(item, parentItem, false);

            logger.trace(I18nHelper.str("added.attribute.item.with.value.0", item));
        }
    }
    
    public void processNamespace( Namespace ns, TreeItem parentItem )
    {
        if ( ns != null )
        {
            // The namespace is shown as it would be written in markup, via asXML.
            String value = ns.asXML();
            
            TreeItem item = getTreeItem(value, XMLItemType.XMLNamespace, ns, ICON_NS);
            
            addItem(item, parentItem, false);
            
            logger.trace(I18nHelper.str("added.namespace.item.with.value.0", item));
        }        
    }


    // = Private/Protected Methods ========================================
    
    private void addItem(TreeItem node, TreeItem parent, boolean isChildrenAllowed) 
    {
    	// The container generates the id; storing it on the TreeItem lets children added later
    	// find their parent through parent.getId().
    	Object id = container.addItem();
    	node.setId(id);
    	node.setParent(parent);
    	
    	Item item = container.getItem(id);
    	
    	// Each property is written only if the container defines it, so a container without one of
    	// the three still receives the item and its place in the hierarchy.
    	Property propName = item.getItemProperty("prop.name");
    	if (propName != null)
    	{
    		propName.setValue(node.getName());
    	}
    	
    	Property propItem = item.getItemProperty("prop.item");
    	if (propItem != null)
    	{
    		propItem.setValue(node);
    	}
    	
    	Property propIcon = item.getItemProperty("prop.icon");
    	if (propIcon != null)
    	{
    		propIcon.setValue(node.getIconAsResource());
    	}
    	
    	// The parent is always in the container already, because processElement adds an element
    	// before processing its children.
    	if (parent != null) 
    	{
    		container.setParent(id, parent.getId());
    	}
    	
    	container.setChildrenAllowed(id, isChildrenAllowed);
    }
    
	/**
	 * Creates the TreeItem for one node; the dom4j node is passed as data only when isDataOnItem
	 * is true, otherwise data is null.
	 */
	protected TreeItem getTreeItem(String name, XMLItemType type, Object data, String icon)
	{
		TreeItem item = null;
            
		if (isDataOnItem())
		{
			item = new TreeItem(name, type, data, icon);
		}
		else
		{
			item = new TreeItem(name, type, null, icon);
		}
		
		return item;
	}
    
	
	// = Accessors/Mutators ==============================================

	public boolean isDataOnItem() { return isDataOnItem; }
	/**
	 * Affects only items built after the change.
	 */
	public void setDataOnItem(boolean dataOnItem) {	this.isDataOnItem = dataOnItem; }
}
