/*
 * Stand-in for the CodeMirror Vaadin add-on (served by no reachable registry): a multi-line
 * text field that remembers its code style. No syntax highlighting: there is no widgetset.
 */
package org.vaadin.codemirror;

import org.vaadin.codemirror.client.ui.CodeStyle;

import com.vaadin.ui.TextField;

public class CodeMirror extends TextField {

    private CodeStyle codeStyle;

    public CodeMirror(String caption) {
        super(caption);
        setRows(10);
    }

    public CodeMirror(String caption, CodeStyle codeStyle) {
        this(caption);
        setCodeStyle(codeStyle);
    }

    public void setCodeStyle(CodeStyle codeStyle) {
        this.codeStyle = codeStyle;
    }
}
