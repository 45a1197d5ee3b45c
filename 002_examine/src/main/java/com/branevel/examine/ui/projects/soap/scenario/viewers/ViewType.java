/*
 * Four presentation modes: tree, raw, formatted and form.
 */
package com.branevel.examine.ui.projects.soap.scenario.viewers;

public enum ViewType {

	TREE,
	RAW,
	FORMATTED,
	FORM
}
