/*
 * Categories of XML node, one for each kind shown in the XML tree.
 */
package com.branevel.examine.ui.utils.tree;

public enum XMLItemType implements ItemType
{
	XMLElement, 
	XMLNamespace, 
	XMLAttribute, 
	XMLText
}
