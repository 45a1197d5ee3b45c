package com.branevel.examine.ui.projects.soap.addressing;

/**
 * Type of EPR. Either a reference parameter or metadata.
 */
public enum EPRPropertyType {
   /**
    * Chooses which EPRInfo pair the dialog reads and writes.
    */
   REFERENCE_PARAMETERS, METADATA
}
