/*
 * Edits the input XML in a syntax-highlighting editor placed below a bar with Format and Clear
 * buttons. The editor and the bar are each built once by their getters, and initUI calls both. The
 * other methods read the tfEditor field directly, so they depend on the constructor having run
 * initUI first.
 */
package com.branevel.examine.ui.tools.xslt;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.utils.xml.XmlFormattingUtils;
import com.branevel.examine.ui.utils.LinkButton;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import org.apache.commons.lang.StringUtils;
import org.vaadin.codemirror.CodeMirror;
import org.vaadin.codemirror.client.ui.CodeStyle;

/**
 * A pane containing:
 * <pre>
 * - XML editor;
 * - A bar with buttons:
 *    - "Format XML" button to format an XML;
 *    - "Clear" button to clear XML editor.
 * </pre>
 */
public class InputXmlEditor extends VerticalLayout {

  public static final String ICON_CLEAR = "/icons/clear.gif";
  public static final String ICON_FORMAT = "/icons/format_xml.png";
  private HorizontalLayout hlBtns;
  private TextField tfEditor;

  public InputXmlEditor() {
    super();
    this.initUI();
  }

  public String getInputXml() {
    return (String) this.tfEditor.getValue();
  }

  private void initUI() {
    this.setSpacing(true);
    this.setSizeFull();
    this.addComponent(getButtons());
    this.addComponent(getEditor());
    // The editor takes all the height left under the button bar.
    this.setExpandRatio(getEditor(), 1.0f);
  }

  /**
   * Builds the bar on the first call only; later calls return the same layout.
   */
  public HorizontalLayout getButtons() {
    if (hlBtns == null) {
      hlBtns = new HorizontalLayout();
      hlBtns.setSpacing(true);
      LinkButton btnFmt = new LinkButton(I18nHelper.str("format"), ICON_FORMAT,
          new Button.ClickListener() {
            public void buttonClick(Button.ClickEvent event) {
              doFormatXml();
            }
          });
      LinkButton btnClr = new LinkButton(I18nHelper.str("clear"), ICON_CLEAR,
          new Button.ClickListener() {
            public void buttonClick(Button.ClickEvent event) {
              clearXml();
            }
          });
      hlBtns.addComponent(btnFmt);
      hlBtns.addComponent(btnClr);
    }
    return hlBtns;
  }

  private void clearXml() {
    tfEditor.setValue("");
  }

  private void doFormatXml() {
    String input = (String) this.tfEditor.getValue();
    // Formatting is skipped for a null or empty text.
    if (StringUtils.isNotEmpty(input)) {
      String fmtXml = XmlFormattingUtils.getFormattedXml(input);
      this.tfEditor.setValue(fmtXml);
    }
  }

  public TextField getEditor() {
    if (this.tfEditor == null) {
      this.tfEditor = new CodeMirror("", CodeStyle.XML);
      this.tfEditor.setSizeFull();
    }
    return this.tfEditor;
  }

  /**
   * Same effect as the Clear button, for callers outside this class.
   */
  public void clear() {
    tfEditor.setValue("");
  }
}
