/*
 * Wraps a CodeMirror editor, started in XML style, that takes all the vertical space below an
 * empty toolbar row. setContent and getContent both turn null into an empty string, so callers
 * always read a String.
 */
package com.branevel.examine.ui.projects.rest.config.message;

import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.VerticalLayout;

import org.vaadin.codemirror.CodeMirror;
import org.vaadin.codemirror.client.ui.CodeStyle;

public class MessageBodyComponent extends VerticalLayout {

    CodeMirror tf;

    public MessageBodyComponent() {
        setSizeFull();
        addToolbar();
        addContentField();
    }

    private void addToolbar() {
        HorizontalLayout hlBar = new HorizontalLayout();
        hlBar.setSpacing(true);
        addComponent(hlBar);
    }

    private void addContentField() {
        tf = new CodeMirror("", CodeStyle.XML);
        tf.setSizeFull();
        addComponent(tf);
        setExpandRatio(tf, 1.0f);
    }

    public void setCodeStyle(CodeStyle style) {
        tf.setCodeStyle(style);
    }

    public void setContent(String data) {
        tf.setValue(data != null ? data : "");
    }

    public String getContent() {
        Object value = tf.getValue();
        // The editor's value comes back as an Object, and this cast assumes it holds a String.
        return (String)(value != null ? value : "");
    }

}
