package com.branevel.examine.license;

/**
 * LIcense edition type
 *
 */
public enum LicenseEdition {
    /**
     * Names must match the Edition property exactly; an unknown value falls back to Evaluation.
     */
    Evaluation,Professional,Enterprise,Beta,Demo;
}
