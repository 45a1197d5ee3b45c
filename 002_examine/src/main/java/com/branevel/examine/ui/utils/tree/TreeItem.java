package com.branevel.examine.ui.utils.tree;

import com.branevel.examine.ui.utils.ResourceUtils;
import com.vaadin.terminal.Resource;

/**
 * The node model of a tree: a caption, a category, the object the node stands for and an icon.
 * The id is the item id the node was stored under in its container.
 */
public class TreeItem
{
	private String name;
	private ItemType type;
	private Object data;
	private String iconPath;
	private Object id;
	private TreeItem parent;

	public TreeItem(String name, ItemType type, Object data, String iconPath)
	{
		this.name = name;
		this.type = type;
		this.data = data;
		this.iconPath = iconPath;
	}

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }

	public ItemType getType() { return type; }

	public Object getData() { return data; }

	public Object getId() { return id; }
	public void setId(Object id) { this.id = id; }

	public TreeItem getParent() { return parent; }
	public void setParent(TreeItem parent) { this.parent = parent; }

	/**
	 * Returns null when there is no icon path or the icon can't be loaded.
	 */
	public Resource getIconAsResource()
	{
		return iconPath == null ? null : ResourceUtils.getIcon(iconPath);
	}

	@Override
	public String toString()
	{
		return name;
	}
}
