/*
 * Kinds of lifecycle event a manager can fire to its listeners.
 */
package com.branevel.examine.domain.lifecycle;

public enum LifecycleEventType
{
    STARTUP_EVENT, SHUTDOWN_EVENT, LOGIN_EVENT, LOGOUT_EVENT
}
