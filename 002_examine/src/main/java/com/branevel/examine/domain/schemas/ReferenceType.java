/*
 * Kind of schema reference: from an import or an include.
 */
package com.branevel.examine.domain.schemas;

public enum ReferenceType {

    IMPORT, INCLUDE;

}
