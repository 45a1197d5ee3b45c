package com.branevel.examine.ui.utils.tree;

/** Marker interface for categories of tree items. */
public interface ItemType 
{
}
