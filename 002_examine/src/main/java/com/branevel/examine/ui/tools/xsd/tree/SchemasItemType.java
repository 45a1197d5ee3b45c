/*
 * Kinds of schema tree node. Only SCHEMA enables the Delete button in SchemasListComponent.
 */
package com.branevel.examine.ui.tools.xsd.tree;

import com.branevel.examine.ui.utils.tree.ItemType;

public enum SchemasItemType implements ItemType
{
	SCHEMA, IMPORT, INCLUDE;
}
