/*
 * Modal dialog that shows and edits, as XML, either the reference parameters or the metadata of an
 * EPRInfo, chosen by the EPRPropertyType it is given. On open, updateValue fills a CodeMirror XML
 * editor from the cached XML string, first building that string from the typed object through
 * EPRUtils if it is empty. OK writes the edited text back into the same EPRInfo, both as the raw
 * string and as the type parsed by EPRUtils, and then closes the dialog; Cancel just closes it.
 * The caller keeps the same EPRInfo instance, so the edits are visible in that object.
 */
package com.branevel.examine.ui.projects.soap.addressing;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.addressing.EPRUtils;
import com.branevel.examine.ui.utils.LinkButton;
import com.branevel.examine.ui.utils.dialogs.BaseDialog;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;

import org.apache.commons.lang.StringUtils;
import org.apache.cxf.ws.addressing.MetadataType;
import org.apache.cxf.ws.addressing.ReferenceParametersType;
import org.vaadin.codemirror.CodeMirror;
import org.vaadin.codemirror.client.ui.CodeStyle;

/**
 * Dialog to view the EPR contents.
 */
public class EPRContentsDialog extends BaseDialog {
   private Label lblHeading;
   private CodeMirror tfContents;
   private String caption;
   /**
    * The constructor always overwrites this default with its heading argument, even when that
    * argument is null.
    */
   private String heading = I18nHelper.str("b.configure.the.additional.epr.data.b"); //$NON-NLS-1$

   /**
    * Shared with the caller and changed in place by both updateValue and updateData.
    */
   EPRInfo eprInfo;
   EPRPropertyType propType;

   public EPRContentsDialog(String caption, String heading, EPRInfo eprInfo, EPRPropertyType propType) {
      super(caption);
      this.caption = caption;
      this.heading = heading;
      this.eprInfo = eprInfo;
      this.propType = propType;

      this.setWidth("475px"); //$NON-NLS-1$
      this.setHeight("325px"); //$NON-NLS-1$

      // Must run after the fields above are assigned, because updateValue reads eprInfo and
      // propType.
      initUI();
      this.setModal(true);
      this.center();
   }

   private void initUI() {
      // The XHTML mode renders the heading as markup instead of plain text.
      lblHeading = new Label(heading, Label.CONTENT_XHTML);
      this.addComponent(lblHeading);

      tfContents = new CodeMirror(""); //$NON-NLS-1$
      tfContents.setValue(""); //$NON-NLS-1$
      tfContents.setWidth("95%"); //$NON-NLS-1$
      tfContents.setHeight("175px"); //$NON-NLS-1$
      tfContents.setCodeStyle(CodeStyle.XML);
      this.addComponent(tfContents);

      addButtons();
      updateValue();
   }

   private void updateValue() {
      String xml = ""; //$NON-NLS-1$
      // If either eprInfo or propType is null, the editor stays empty.
      if (eprInfo != null && propType != null) {
         switch (propType) {
         case REFERENCE_PARAMETERS:
            // An empty cached string is rebuilt from the typed object and stored back in eprInfo,
            // so this cache write happens even if the user then cancels.
            if (StringUtils.isEmpty(eprInfo.refParamXml)) {
               eprInfo.refParamXml = EPRUtils.getXml(eprInfo.refParamType);
            }
            xml = eprInfo.refParamXml;
            break;
         case METADATA:
            if (StringUtils.isEmpty(eprInfo.metaDataXml)) {
               eprInfo.metaDataXml = EPRUtils.getXml(eprInfo.metaDataType);
            }
            xml = eprInfo.metaDataXml;
            break;
         default:
            break;
         }
      }

      // The editor was already set to an empty string in initUI, so it is only updated when there
      // is text to show.
      if (StringUtils.isNotEmpty(xml)) {
         tfContents.setValue(xml);
      }
   }

   private void addButtons() {
      HorizontalLayout hlBtns = new HorizontalLayout();
      hlBtns.setSpacing(true);
      Button btnOk = new Button(I18nHelper.str("ok"), new Button.ClickListener() { //$NON-NLS-1$
         public void buttonClick(Button.ClickEvent event) {
            // The data is read from the editor before close, so the edited text is captured while
            // the dialog is still open.
            updateData();
            close();
         }
      });

      LinkButton btnCancel = new LinkButton(I18nHelper.str("cancel"), new Button.ClickListener() { //$NON-NLS-1$
         public void buttonClick(Button.ClickEvent event) {
            close();
         }
      });

      hlBtns.addComponent(btnOk);
      hlBtns.addComponent(btnCancel);
      hlBtns.setComponentAlignment(btnCancel, Alignment.MIDDLE_CENTER);
      this.addComponent(hlBtns);
   }

   private void updateData() {
      String data = (String) tfContents.getValue();
      // Each branch stores both the raw text and its parsed form, so the string and the typed
      // value in eprInfo stay consistent for the next time the dialog opens.
      switch (propType) {
      case REFERENCE_PARAMETERS:
         eprInfo.refParamType = getReferenceParamsType(data);
         eprInfo.refParamXml = data;
         break;

      case METADATA:
         eprInfo.metaDataXml = data;
         eprInfo.metaDataType = getMetadataType(data);
         break;

      default:
         break;
      }
   }

   private ReferenceParametersType getReferenceParamsType(String data) {
      return EPRUtils.getReferenceParametersType(data);
   }

   private MetadataType getMetadataType(String data) {
      return EPRUtils.getMetaDataType(data);
   }
}
