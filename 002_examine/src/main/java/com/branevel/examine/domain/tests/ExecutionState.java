/*
 * States of a schedule's execution; TestScheduleInfo constructors start each schedule at PENDING.
 */
package com.branevel.examine.domain.tests;

public enum ExecutionState {
    PENDING,
    RUNNING,
    COMPLETED,
    PAUSED
}
