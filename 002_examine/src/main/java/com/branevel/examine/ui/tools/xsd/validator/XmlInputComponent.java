/*
 * Provides an XML editor pane with a format button and a clear button above a CodeMirror area
 * using XML styling. Format replaces the text with XmlFormattingUtils output, and clear empties
 * it. getContents returns the current text for validation. The editor is created lazily by
 * getEditArea, but initUI calls it during construction, so editArea is non-null once the
 * constructor returns.
 */
package com.branevel.examine.ui.tools.xsd.validator;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.utils.xml.XmlFormattingUtils;
import com.branevel.examine.ui.utils.LinkButton;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.VerticalLayout;

import org.apache.commons.lang.StringUtils;
import org.vaadin.codemirror.CodeMirror;
import org.vaadin.codemirror.client.ui.CodeStyle;

@SuppressWarnings("serial")
public class XmlInputComponent extends VerticalLayout {

    public static final String ICON_FORMAT = "/icons/format_xml.png";
    public static final String ICON_CLEAR = "/icons/clear.gif";

    private HorizontalLayout editButtons;
    private CodeMirror editArea;

    public XmlInputComponent() {
        initUI();
    }

    private void initUI() {
        setSizeFull();
        addComponent(getEditButtons());
        addComponent(getEditArea());
        // The editor expands to fill all height left under the 25px button row.
        setExpandRatio(getEditArea(), 1f);
    }

    public HorizontalLayout getEditButtons() {
        if (editButtons == null) {
            editButtons = new HorizontalLayout();
            editButtons.setSpacing(true);
            editButtons.setHeight("25px");
            initButtons(editButtons);
        }
        return editButtons;
    }

    private void initButtons(HorizontalLayout hl) {
        LinkButton btnFmt = new LinkButton(I18nHelper.str("format"), ICON_FORMAT,
                new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event) {
            	doFormatXml();
            }
        });

        LinkButton btnClear = new LinkButton(I18nHelper.str("clear"), ICON_CLEAR,
                new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event) {
            	doClearInput();
            }
        });

        hl.addComponent(btnFmt);
        hl.addComponent(btnClear);
    }

    private void doClearInput() {
    	// Sets an empty string rather than null, so a later getContents returns "".
    	editArea.setValue("");
	}

	private void doFormatXml() {

		String contents = (String)editArea.getValue();
		// isNotEmpty rejects both null and "", so the formatter is never called on an empty
		// editor. Whitespace-only text is still passed to it.
		if (StringUtils.isNotEmpty(contents)) {
			editArea.setValue(XmlFormattingUtils.getFormattedXml(contents));
		}
	}

	public CodeMirror getEditArea() {
        if (editArea == null) {
            editArea = new CodeMirror(I18nHelper.str("input.xml"), CodeStyle.XML);
            editArea.setSizeFull();
        }
        return editArea;
    }

    public String getContents() {
        // Casts the editor value to String and relies on editArea having been created by the
        // constructor.
        return (String)editArea.getValue();
    }
}
