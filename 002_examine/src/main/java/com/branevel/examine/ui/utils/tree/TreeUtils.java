/*
 * Static helpers that fully expand or collapse a Vaadin Tree. Each one visits every root item and
 * applies the recursive expand or collapse call to it, which reaches every descendant.
 */
package com.branevel.examine.ui.utils.tree;

import com.vaadin.ui.Tree;

import java.util.Collection;

public class TreeUtils
{
	public static void collapseAll( Tree tree )
	{
		Collection rootItems = tree.rootItemIds();
		// When the tree reports no root collection, there is nothing to walk and the helper does
		// nothing.
		if ( rootItems != null )
		{
			for ( Object root : rootItems )
			{
				tree.collapseItemsRecursively( root );
			}
		}
	}

	public static void expandAll( Tree tree )
	{
		Collection rootItems = tree.rootItemIds();
		if ( rootItems != null )
		{
			for ( Object root : rootItems )
			{
				tree.expandItemsRecursively( root );
			}
		}
	}
}
