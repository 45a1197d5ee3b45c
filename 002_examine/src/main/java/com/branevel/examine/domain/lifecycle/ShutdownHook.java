/*
 * Listens for the startup event and registers a JVM shutdown hook that closes the Spring
 * application context if it is still active. The context comes from setContext or, failing that,
 * is looked up through ConfigUtil on startup. A context that is not configurable is left unset,
 * and the hook then does nothing when it runs.
 */
package com.branevel.examine.domain.lifecycle;

import com.branevel.examine.config.ConfigUtil;
import static com.branevel.examine.domain.i18n.I18nHelper.str;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;

public class ShutdownHook implements Runnable, ILifecycleListener
{
    public static final Logger logger = LoggerFactory.getLogger( ShutdownHook.class );

    private ConfigurableApplicationContext context;

    public void run()
    {
        // Skips closing when no context was obtained or it is no longer active.
        if( context != null && context.isActive() )
        {
            logger.info( str( "closing.application.context.and.destroying.beans" ) );
            context.close();
        }
    }

    public void handleEvent( LifecycleEvent event )
    {
        if( event.getEventType() == LifecycleEventType.STARTUP_EVENT )
        {
            if( context == null )
            {
                final ApplicationContext ctx = ConfigUtil.get().getApplicationContext();
                if( ctx instanceof ConfigurableApplicationContext )
                {
                    context = (ConfigurableApplicationContext)ctx;
                }
            }
            logger.info( str( "registering.system.wide.shutdown.hook" ) );
            // Each STARTUP_EVENT received registers a further hook thread running this same
            // object.
            Runtime.getRuntime().addShutdownHook( new Thread( this ) );
        }
    }

    public void setContext( ConfigurableApplicationContext context )
    {
        this.context = context;
    }
}
