/*
 * Builds lifecycle events whose source is the owning manager and whose context wraps that
 * manager's current parameter map, so all listeners share it.
 */
package com.branevel.examine.domain.lifecycle;

public class EventFactory
{
    private final LifecycleManager lifecycleManager;

    public EventFactory( LifecycleManager lifecycleManager )
    {
        this.lifecycleManager = lifecycleManager;
    }

    public LifecycleEvent getEvent( LifecycleEventType evtType, Object data )
    {
        return new LifecycleEvent( lifecycleManager, evtType, data, new LifecycleEventContext( lifecycleManager.getParameters() ) );
    }
}
