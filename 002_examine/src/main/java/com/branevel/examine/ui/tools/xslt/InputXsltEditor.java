/*
 * Edits XSL text in a syntax-highlighting editor under a bar with Transform, Save, Format and
 * Clear buttons. Save opens a name dialog and only fires a SaveXsltEvent; the subscriber of that
 * event does the actual saving. Transform calls doTransform, which does nothing here, so the
 * button has an effect only in a subclass that overrides it. currentXsltName remembers the name
 * from the last display call so the save dialog can offer it, and clear resets it.
 */
package com.branevel.examine.ui.tools.xslt;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.tools.xslt.XsltInfo;
import com.branevel.examine.domain.utils.xml.XmlFormattingUtils;
import com.branevel.examine.ui.tools.xslt.events.SaveXsltEvent;
import com.branevel.examine.ui.utils.LinkButton;
import com.branevel.examine.ui.utils.dialogs.InputDialog;
import com.vaadin.data.Property;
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
 * - XSL editor;
 * - A bar with buttons:
 *    - "Transform" button to do the XSL transformation;
 *    - "Save" button to save the XSL under a name;
 *    - "Format XML" button to format an XSL;
 *    - "Clear" button to clear XSL editor.
 * </pre>
 */
public class InputXsltEditor extends VerticalLayout {

  public static final String ICON_TRANSFORM = "/icons/convert.png";
  public static final String ICON_SAVE = "/icons/save.gif";
  public static final String ICON_CLEAR = "/icons/clear.gif";
  public static final String ICON_FORMAT = "/icons/format_xml.png";
  private HorizontalLayout hlBtns;
  private TextField tfEditor;
  /**
   * Set by display and reset to "" by clear; it fills the save dialog's name field.
   */
  private String currentXsltName;

  public InputXsltEditor() {
    super();
    this.initUI();
  }

  public String getInputXsl() {
    return (String) this.tfEditor.getValue();
  }

  private void initUI() {
    this.setSpacing(true);
    this.setSizeFull();
    this.addComponent(getButtons());
    this.addComponent(getEditor());
    this.setExpandRatio(getEditor(), 1.0f);
  }

  public HorizontalLayout getButtons() {
    if (hlBtns == null) {
      hlBtns = new HorizontalLayout();
      hlBtns.setSpacing(true);
      // The buttons are added to the bar in the order Transform, Save, Format, Clear.
      LinkButton btnTransform = new LinkButton(I18nHelper.str("transform"), ICON_TRANSFORM, new Button.ClickListener() {
        public void buttonClick(Button.ClickEvent event) {
          doTransform();
        }
      });
      LinkButton btnSaveAs = new LinkButton(I18nHelper.str("save"), ICON_SAVE,
          new Button.ClickListener() {
            public void buttonClick(Button.ClickEvent event) {
              doSave();
            }
          });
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
      hlBtns.addComponent(btnTransform);
      hlBtns.addComponent(btnSaveAs);
      hlBtns.addComponent(btnFmt);
      hlBtns.addComponent(btnClr);
    }
    return hlBtns;
  }

  /**
   * Hook for the Transform button; XslEditorTabs overrides it to fire a DoTransformEvent.
   */
  protected void doTransform() {
    // Does nothing here; subclasses provide the transformation.
  }

  private void doSave() {
    final InputDialog saveDlg = new InputDialog(I18nHelper.str("save.xslt"));
    // With no remembered name the field starts empty and OK starts disabled.
    boolean isNameEmpty = StringUtils.isEmpty(currentXsltName);
    TextField tfName = saveDlg.getTextField();
    tfName.setValue(isNameEmpty ? "" : currentXsltName);
    tfName.focus();
    final Button okButton = saveDlg.getOkButton();
    okButton.setEnabled(!isNameEmpty);
    // Enables OK only while the typed name is non-empty, so no event is fired with a blank name.
    tfName.addListener(new Property.ValueChangeListener() {
      public void valueChange(Property.ValueChangeEvent event) {
        String name = (String) event.getProperty().getValue();
        okButton.setEnabled(StringUtils.isNotEmpty(name));
      }
    });
    saveDlg.getInputLabel().setValue("Name");
    // The subscriber uses the name to decide whether to update the current XSLT or create a new
    // one; the dialog is closed after the event is fired.
    okButton.addListener(new Button.ClickListener() {
        public void buttonClick(Button.ClickEvent event) {
          String name = saveDlg.getValue();
          SaveXsltEvent evt = new SaveXsltEvent(name);
          ExamineApp.get().getEventRouter().fire(evt);
          saveDlg.closeDialog();
        }
      });
    ExamineApp.get().getMainWindow().addWindow(saveDlg);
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

  public void clear() {
    this.tfEditor.setValue("");
    this.currentXsltName = "";
  }

  /**
   * xsltInfo must not be null; XslEditorTabs checks this before calling.
   */
  public void display(XsltInfo xsltInfo) {
    this.tfEditor.setValue(xsltInfo.getXsltContents());
    this.currentXsltName = xsltInfo.getName();
  }
}
