package com.branevel.examine.ui.tools.json;

import org.vaadin.codemirror.CodeMirror;
import org.vaadin.codemirror.client.ui.CodeStyle;

public class CodeTextField extends CodeMirror {

    /**
     * Creates an enabled, immediate, full-size editor with an empty value
     * and the given caption and code style.
     */
    public CodeTextField(String caption, CodeStyle style) {
        super(caption);
        setEnabled(true);
        setValue("");
        setCodeStyle(style);
        
        initUI();
    }
    
    private void initUI() {
        setImmediate(true);
        setSizeFull();
    }
    
    /**
     * The value is cast to String; an unset value comes back as null.
     */
    public String getValueAsString() {
        return (String) getValue();
    }
    
}
