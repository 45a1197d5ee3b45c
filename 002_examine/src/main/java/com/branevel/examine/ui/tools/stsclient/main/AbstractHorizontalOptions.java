/*
 * A horizontal option group where each item has a string "name" property, empty by default, that
 * supplies the item's caption.
 */
package com.branevel.examine.ui.tools.stsclient.main;

import com.vaadin.ui.OptionGroup;

@SuppressWarnings("serial")
public class AbstractHorizontalOptions extends OptionGroup {

    public static final String PROP_NAME = "name";
    
    public AbstractHorizontalOptions(String caption) {
        super(caption);
        
       addStyleName("horizontal");
       
       addContainerProperty(PROP_NAME, String.class, "");
       setItemCaptionPropertyId(PROP_NAME);
    }

}
