/*
 * Carries one lifecycle occurrence: its type, an optional payload and a context holding the shared
 * parameters.
 */
package com.branevel.examine.domain.lifecycle;

import java.util.EventObject;

public class LifecycleEvent extends EventObject
{
    LifecycleEventType evtType;
    Object data;
    LifecycleEventContext evtCtx;
    /**
     * getSource returns this field rather than the superclass copy; both are set from the same
     * constructor argument.
     */
    Object source;

    public LifecycleEvent( Object source, LifecycleEventType evtType, Object data, LifecycleEventContext evtCtx )
    {
        super( source );
        this.source = source;
        this.evtType = evtType;
        this.data = data;
        this.evtCtx = evtCtx;
    }

    public LifecycleEventType getEventType()
    {
        return evtType;
    }

    public Object getSource()
    {
        return source;
    }

    public Object getData()
    {
        return data;
    }

    public LifecycleEventContext getLifecycleEventContext()
    {
        return evtCtx;
    }
}
