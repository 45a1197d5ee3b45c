/*
 * Holds the parameter map handed to event listeners; the no-argument form starts with an empty map
 * of its own, while the other keeps the given map by reference.
 */
package com.branevel.examine.domain.lifecycle;

import java.util.HashMap;
import java.util.Map;

public class LifecycleEventContext
{
    Map parameters;

    public LifecycleEventContext()
    {
        parameters = new HashMap();
    }

    public LifecycleEventContext( Map parameters )
    {
        this.parameters = parameters;
    }

    public Map getParameters()
    {
        return parameters;
    }
}
