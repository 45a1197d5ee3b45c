package com.branevel.examine.ui.projects.soap.addressing;

import org.apache.cxf.ws.addressing.MetadataType;
import org.apache.cxf.ws.addressing.ReferenceParametersType;

/**
 * Class to model the contents of the EPR contents dialog.
 */
public class EPRInfo {
   /**
    * Each parsed object is paired with its XML text; the dialog prefers non-empty text.
    */
   ReferenceParametersType refParamType;
   MetadataType metaDataType;

   String refParamXml;
   String metaDataXml;
}
