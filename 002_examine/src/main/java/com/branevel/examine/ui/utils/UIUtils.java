/*
 * Gives every child already in an ordered layout the same alignment; components added afterwards
 * keep their own.
 */
package com.branevel.examine.ui.utils;

import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;

import java.util.Iterator;

public final class UIUtils {
	
	public static void alignChildComponents(AbstractOrderedLayout layout, Alignment alignment) {
		
		Iterator<Component> iter = layout.getComponentIterator();
		while (iter.hasNext()) {
			Component comp = iter.next();
			layout.setComponentAlignment(comp, alignment);
		}
	}
}
