package com.branevel.examine.domain.tests;

/**
 * Types of triggers to be used
 */
public enum TriggerType {
    /**
     * Stored by ordinal and selects the Quartz builder in buildTrigger. SIMPLE is the default.
     */
    SIMPLE,
    CRON
}
