/*
 * Shows a schema in a permanent first tab and each XML instance generated from it in its own
 * closable tab. The instance tabs are kept in xmlTabs. The close handler takes a tab out of that
 * list, and displaySchema removes every listed tab, so instances of an earlier schema never stay
 * beside a new one. The schema tab is never put in the list, so it is never removed.
 */
package com.branevel.examine.ui.tools.xsd.xmlgen;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.ui.tools.xsd.XsdViewerComponent;
import com.vaadin.ui.Component;
import com.vaadin.ui.TabSheet;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * A tabbed page for displaying XSD schema and the XML instances you can
 * generate from it.
 */
public class XsdXmlTabs extends TabSheet {

  private XsdViewerComponent xsdComponent;
  /**
   * Holds only the closable instance tabs; its size also gives the number in the next instance
   * tab's label.
   */
  private List<Tab> xmlTabs = new ArrayList<Tab>();

  public XsdXmlTabs() {
    super();
    this.initUI();
  }

  private void initUI() {
    this.setSizeFull();
    this.setStyleName("minimal");
    this.addTab(getXsdComponent(), I18nHelper.str("schema"), null);
    this.setCloseHandler(new CloseHandler() {
      @Override
      public void onTabClose(TabSheet tabsheet, Component c) {
        // The closed tab is dropped from xmlTabs as well, so that displaySchema does not try to
        // remove it again.
        Tab t = getTab(c);
        if (xmlTabs.contains(t)) {
          xmlTabs.remove(t);
        }
        removeTab(t);
      }
    });
  }

  public XsdViewerComponent getXsdComponent() {
    if (xsdComponent == null) {
      xsdComponent = new XsdViewerComponent();
    }
    return xsdComponent;
  }

  //
  // Tabs handling
  //

  public void displaySchema(File schFile) {
    getXsdComponent().displaySchema(schFile);
    // Clear XML instance tabs if any.
    for (Tab xmlTab : this.xmlTabs) {
      this.removeTab(xmlTab);
    }
    this.xmlTabs.clear();
  }

  public void displayGeneratedXml(String xml) {
    // A null or empty string adds no tab.
    if (StringUtils.isNotEmpty(xml)) {
      addXmlInstanceTab(xml);
    }
  }

  private void addXmlInstanceTab(String xml) {
    XmlInstanceView xmlView = new XmlInstanceView();
    xmlView.displayXml(xml);
    // The label number is the list size plus one, so with two open instance tabs the next is
    // labelled 3; closing a tab lowers the count for later labels.
    Tab tab = this.addTab(xmlView, I18nHelper.str("instance.0", this.xmlTabs.size() + 1), null);
    this.xmlTabs.add(tab);
    tab.setClosable(true);
    setSelectedTab(xmlView);
  }

  public void clearSchema() {
    // Uses the field directly; the constructor has already created it through getXsdComponent.
    xsdComponent.clearText();
  }
}
