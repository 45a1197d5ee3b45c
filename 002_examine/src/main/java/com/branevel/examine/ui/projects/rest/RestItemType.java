/*
 * Node kinds of the REST tree: the project, its root resources and their sub-resources.
 */
package com.branevel.examine.ui.projects.rest;

import com.branevel.examine.ui.utils.tree.ItemType;

public enum RestItemType implements ItemType
{
    REST_PROJECT,
    ROOT_RESOURCE,
    SUB_RESOURCE
}
