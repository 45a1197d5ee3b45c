/*
 * Callback a lifecycle manager invokes for each event it fires.
 */
package com.branevel.examine.domain.lifecycle;

public interface ILifecycleListener
{
    public void handleEvent( LifecycleEvent event );
}
