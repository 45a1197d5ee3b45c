/*
 * Lays out the XSLT tool as a vertical split, with XSL editing tabs on top and XML input and
 * result tabs below, and reacts to events fired by those and other components. A transform event
 * combines the XSL and parameters carried by the event with the XML from the lower tabs, and shows
 * the controller's output in the result tab. A save event writes the current XSL text and
 * parameters through the controller, then fires a saved event. currentXsltInfo is shared state:
 * displayXslt sets it, a successful save replaces it, deletion clears it, and its name decides
 * whether a save updates it or creates a new record.
 */
package com.branevel.examine.ui.tools.xslt;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.events.EventSubscriber;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.tools.xslt.XsltInfo;
import com.branevel.examine.ui.tools.xslt.events.DoTransformEvent;
import com.branevel.examine.ui.tools.xslt.events.SaveXsltEvent;
import com.branevel.examine.ui.tools.xslt.events.XsltInfoDeletedEvent;
import com.branevel.examine.ui.tools.xslt.events.XsltInfoSavedEvent;
import com.branevel.examine.ui.utils.dialogs.ErrorDialog;
import com.vaadin.ui.SplitPanel;

import java.io.IOException;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * The vertical split panel with two pairs of editor tabs:
 * <pre>
 * - XSL editor and parameters tabs - on the top part of the panel;
 * - XML input and result view tabs - on the bottom part of the panel.
 * </pre>
 */
public class EditorsSplitPanel extends SplitPanel {
  
  private XslEditorTabs xslTabs;
  private XmlEditorTabs xmlTabs;
  /**
   * Does the transformation and the saving; the event handlers delegate to it.
   */
  XslController controller;
  /**
   * The XSLT last displayed or saved, or null; it is compared by name in handleSaveXsltEvent.
   */
  private XsltInfo currentXsltInfo;

  public EditorsSplitPanel() {
    super(SplitPanel.ORIENTATION_VERTICAL);
    this.initUI();
    this.controller = new XslController();
    // Registers this panel so the router calls the methods annotated with EventSubscriber.
    ExamineApp.get().getEventRouter().addSubscriber(this);
  }

  @EventSubscriber(XsltInfoDeletedEvent.class)
  public void handleXsltInfoDeletedEvent(XsltInfoDeletedEvent evt) {
    // Empties both editors and forgets the current XSLT, so the next save creates a new record.
    getXsltEditorTabs().clear();
    getXmlEditorTabs().clear();
    currentXsltInfo = null;
  }

  @EventSubscriber(DoTransformEvent.class)
  public void handleDoTransformEvent(DoTransformEvent evt) {
    String inputXml = getXmlEditorTabs().getXmlContents();
    // An empty input shows a warning and skips the transformation.
    if (StringUtils.isEmpty(inputXml)) {
      ExamineApp.get().showWarning(I18nHelper.str("input.xml.is.empty"));
    } else {
      // The result is null when the controller has already shown a transformation error dialog.
      String result = this.controller.doTransform(inputXml, evt.getXsl(), evt.getParams());
      getXmlEditorTabs().displayResult(result);
    }
  }

  @EventSubscriber(SaveXsltEvent.class)
  public void handleSaveXsltEvent(SaveXsltEvent evt) {
    String xslContents = getXsltEditorTabs().getXsltContents();
    Map<String, String> params = getXsltEditorTabs().getParams();
    XsltInfo xsltInfo = null;
    String name = evt.getName();
    // Saving under the name of the current XSLT reuses that instance, so its id is kept and it is
    // updated. For example, with "a.xsl" current, saving as "a.xsl" updates it, while saving as
    // "b.xsl" builds a new instance and leaves "a.xsl" as it is.
    if ((currentXsltInfo != null) && currentXsltInfo.getName().equals(name)) {
      // Continue editing the current XSLT.
      xsltInfo = currentXsltInfo;
    } else {
      // Starting a new XSLT.
      xsltInfo = new XsltInfo();
      xsltInfo.setUserName(ExamineApp.currentUser());
    }
    try {
      // The returned instance replaces the current one before the event is fired, so listeners get
      // the saved state.
      currentXsltInfo = this.controller.saveXslt(xsltInfo, evt.getName(), xslContents, params);
      XsltInfoSavedEvent savedEvt = new XsltInfoSavedEvent(currentXsltInfo);
      ExamineApp.get().getEventRouter().fire(savedEvt);
    } catch (IOException e) {
      ErrorDialog errDlg = new ErrorDialog(I18nHelper.str("error"));
      errDlg.setMessage(I18nHelper.str("error.saving.xsl.contents.to.file"));
      errDlg.setDetails(e.getMessage());
      ExamineApp.get().getMainWindow().addWindow(errDlg);
    }
  }

  private void initUI() {
    this.setSizeFull();
    this.setStyleName("small");
    // The top editors get 45 percent of the height.
    this.setSplitPosition(45, UNITS_PERCENTAGE);
    this.setFirstComponent(getXsltEditorTabs());
    this.setSecondComponent(getXmlEditorTabs());
  }

  public XslEditorTabs getXsltEditorTabs() {
    if (xslTabs == null) {
      xslTabs = new XslEditorTabs();
    }
    return xslTabs;
  }

  public XmlEditorTabs getXmlEditorTabs() {
    if (xmlTabs == null) {
      xmlTabs = new XmlEditorTabs();
    }
    return xmlTabs;
  }

  public void displayXslt(XsltInfo xsltInfo) {
    this.currentXsltInfo = xsltInfo;
    getXsltEditorTabs().displayXslt(xsltInfo);
  }
}
