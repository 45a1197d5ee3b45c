/*
 * Shows transformation output in a syntax-highlighting field.
 */
package com.branevel.examine.ui.tools.xslt;

import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import org.vaadin.codemirror.CodeMirror;
import org.vaadin.codemirror.client.ui.CodeStyle;

/**
 * A pane to display the result of an XSLT transformation.
 */
public class ResultView extends VerticalLayout {

  private TextField tfResult;

  public ResultView() {
    super();
    this.initUI();
  }

  private void initUI() {
    this.setSpacing(true);
    this.setSizeFull();
    this.addComponent(getResultTextField());
  }

  /**
   * Relies on the field created by initUI in the constructor.
   */
  public void setResult(String xml) {
    tfResult.setValue(xml);
  }

  public TextField getResultTextField() {
    if (tfResult == null) {
      tfResult = new CodeMirror("", CodeStyle.XML);
      tfResult.setSizeFull();
    }
    return tfResult;
  }

  public void clear() {
    tfResult.setValue("");
  }
}
