/*
 * Wraps a code editor field in a vertical layout with a row of Format and Clear actions above it,
 * and the field fills the remaining height. Format only calls the overridable doFormatCode hook,
 * so a subclass decides whether the text is treated as XML or JSON. It can do that with
 * formatXmlString or formatJsonString, which rewrite the editor's text in place. The editor is
 * created lazily by getEditor during construction.
 */
package com.branevel.examine.ui.tools.json;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.utils.JSONUtil;
import com.branevel.examine.domain.utils.xml.XmlFormattingUtils;
import com.branevel.examine.ui.utils.LinkButton;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.VerticalLayout;

import org.json.JSONException;
import org.vaadin.codemirror.client.ui.CodeStyle;

public class CodeEditor extends VerticalLayout {
    
    public static final String ICON_FORMAT = "/icons/format_xml.png";
    public static final String ICON_CLEAR = "/icons/clear.gif";
    
    private CodeTextField editor;
    
    /**
     * initUI creates the editor through getEditor, so the caption can only be applied after it has
     * run.
     */
    public CodeEditor(String caption) {
        initUI();
        editor.setCaption(caption);
    }
    
    private void initUI() {
        setSpacing(true);
        setSizeFull();
        // The action row is added before the editor, so it sits on top; the editor's expand ratio
        // of 1 then gives it all the leftover height.
        addEditorActions();
        addComponent(getEditor());
        setExpandRatio(getEditor(), 1);
    }
    
    /**
     * Add some basic editor actions.
     * This should be overridden if you need additional actions to those defined here
     */
    protected void addEditorActions() {
        HorizontalLayout hlBtns = new HorizontalLayout();
        hlBtns.setSpacing(true);
        hlBtns.addComponent(new LinkButton(I18nHelper.str("format"), ICON_FORMAT, new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event) {
                doFormatCode();
            }
        }));
        hlBtns.addComponent(new LinkButton(I18nHelper.str("clear"), ICON_CLEAR, new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event) {
                // Clearing sets an empty string rather than null, which matches the empty value
                // CodeTextField starts with.
                editor.setValue("");
            }
        }));
        addComponent(hlBtns);
    }
    
    /**
     * Default implementation does nothing.
     * Override this to define how the formatting should be done
     */
    protected void doFormatCode() {
        // NO-OP
    }
    
    public void formatXmlString() {
        String input = editor.getValueAsString();
        String fmtXml = XmlFormattingUtils.getFormattedXml(input);
        editor.setValue(fmtXml);
    }
    
    /**
     * Pretty-prints with an indent of 4. If the JSON is invalid, the warning shows the parser's
     * message and the editor text is left unchanged, because setValue is only reached after a
     * successful format.
     */
    public void formatJsonString() {
        String input = editor.getValueAsString();
        String fmtJson = input;
        try {
            fmtJson = JSONUtil.format(input, 4);
            editor.setValue(fmtJson);
        } catch (JSONException e) {
            ExamineApp.get().showWarning(I18nHelper.str("invalid.json.0", e.getMessage()));
        }
    }
    
    public CodeTextField getEditor() {
        if (editor == null) {
            // The default style is XML; callers that hold JSON switch it afterwards with
            // setCodeStyle.
            editor = new CodeTextField("", CodeStyle.XML);
        }
        return editor;
    }
    
    public void setCaption(String caption) {
        editor.setCaption(caption);
    }
    
    public String getValueAsString() {
        return editor.getValueAsString();
    }
    
    public void setValue(String value) {
        getEditor().setValue(value);
    }
    
    public void setCodeStyle(CodeStyle style) {
        // A null style is ignored, so the editor keeps its current style.
        if (style != null) {
            getEditor().setCodeStyle(style);
        }
    }
    
}
