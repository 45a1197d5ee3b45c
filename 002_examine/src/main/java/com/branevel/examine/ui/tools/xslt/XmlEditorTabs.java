/*
 * Pairs the input XML editor with the result view in two tabs, input first. Both are created
 * lazily by their getters during initUI. displayResult switches to the result tab, and clear
 * empties both tabs.
 */
package com.branevel.examine.ui.tools.xslt;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.vaadin.ui.TabSheet;

/**
 * A tabbed pane with editor and result pages.
 */
public class XmlEditorTabs extends TabSheet {

  private ResultView outputView;
  private InputXmlEditor inputXmlEditor;

  public XmlEditorTabs() {
    super();
    this.initUI();
  }

  private void initUI() {
    this.setSizeFull();
    this.setStyleName("minimal");
    this.addTab(getInputXmlEditor(), I18nHelper.str("input.xml"), null);
    this.addTab(getOutputView(), I18nHelper.str("result"), null);
  }

  /**
   * Displays a result pane containing the XML.
   */
  public void displayResult(String resultXml) {
    // The result tab is selected before its text is set, so the output is shown right away.
    this.setSelectedTab(getOutputView()); 
    getOutputView().setResult(resultXml);
  }

  public ResultView getOutputView() {
    if (this.outputView == null) {
      this.outputView = new ResultView();
    }
    return this.outputView;
  }

  public InputXmlEditor getInputXmlEditor() {
    if (this.inputXmlEditor == null) {
      this.inputXmlEditor = new InputXmlEditor();
    }
    return this.inputXmlEditor;
  }

  public String getXmlContents() {
    return this.getInputXmlEditor().getInputXml();
  }

  public void clear() {
    // The fields are used directly; initUI has already created both through their getters.
    this.inputXmlEditor.clear();
    this.outputView.clear();
  }
}
