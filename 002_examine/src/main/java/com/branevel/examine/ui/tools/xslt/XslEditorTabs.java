/*
 * Holds the XSL editor and its parameters table as two tabs. The editor is an anonymous subclass
 * whose Transform button fires a DoTransformEvent carrying the editor's text and the current
 * parameters. EditorsSplitPanel reads the XSL text and parameters from here when saving, and calls
 * displayXslt and clear.
 */
package com.branevel.examine.ui.tools.xslt;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.tools.xslt.XsltInfo;
import com.branevel.examine.ui.tools.xslt.events.DoTransformEvent;
import com.vaadin.ui.TabSheet;

import java.util.Map;

public class XslEditorTabs extends TabSheet {

  private InputXsltEditor xslEditor;
  private XslParamsComponent params;

  public XslEditorTabs() {
    super();
    this.initUI();
  }

  private void initUI() {
    this.setSizeFull();
    this.addTab(getInputXmlEditor(), I18nHelper.str("xslt"), null);
    this.addTab(getParamsComponent(), I18nHelper.str("parameters"), null);
    this.setStyleName("minimal");
  }

  public InputXsltEditor getInputXmlEditor() {
    if (this.xslEditor == null) {
      // Overrides the base editor's empty hook so that the Transform button fires a
      // DoTransformEvent.
      this.xslEditor = new InputXsltEditor() {
        @Override
        protected void doTransform() {
          // Despite its name, this value is the XSL text.
          String inputXml = getInputXsl();
          Map<String, String> params = getParamsComponent().getParameters();
          DoTransformEvent evt = new DoTransformEvent(inputXml, params);
          ExamineApp.get().getEventRouter().fire(evt);
        }
      };
    }
    return this.xslEditor;
  }

  public XslParamsComponent getParamsComponent() {
    if (params == null) {
      params = new XslParamsComponent();
    }
    return params;
  }

  public void displayXslt(XsltInfo xsltInfo) {
    // A null XsltInfo changes nothing.
    if (xsltInfo != null) {
      this.xslEditor.display(xsltInfo);
      this.params.display(xsltInfo.getParameters());
    }
  }

  public String getXsltContents() {
    return this.xslEditor.getInputXsl();
  }

  public Map<String, String> getParams() {
    return this.getParamsComponent().getParameters();
  }

  /**
   * The fields are used directly; initUI created both through their getters.
   */
  public void clear() {
    this.xslEditor.clear();
    this.params.clear();
  }
}
