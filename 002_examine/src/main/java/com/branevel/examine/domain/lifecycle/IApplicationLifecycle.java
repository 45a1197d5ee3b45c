/*
 * Two-call contract for bringing the application up and taking it down.
 */
package com.branevel.examine.domain.lifecycle;

public interface IApplicationLifecycle
{
    void startup();

    void shutdown();
}
