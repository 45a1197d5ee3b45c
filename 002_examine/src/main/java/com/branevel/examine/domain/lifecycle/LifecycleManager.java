/*
 * Bridges Spring application and security events to a set of lifecycle listeners. Context start
 * and stop become startup and shutdown events, and a successful authentication of an ExamineUser
 * becomes a login event. A destroyed HTTP session becomes one logout event for each ExamineUser
 * principal found in it. Each event is built by the EventFactory, which attaches the manager's
 * parameter map, and fireLifecycleEvent then hands it to every registered listener in turn. A
 * listener that throws a RuntimeException is logged and dropped, so later events skip it.
 */
package com.branevel.examine.domain.lifecycle;

import static com.branevel.examine.domain.i18n.I18nHelper.str;
import com.branevel.examine.domain.users.ExamineUser;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextStartedEvent;
import org.springframework.context.event.ContextStoppedEvent;
import org.springframework.security.authentication.event.AuthenticationSuccessEvent;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.web.session.HttpSessionDestroyedEvent;

public class LifecycleManager implements IApplicationLifecycle, ApplicationListener<ApplicationEvent>
{
    /**
     * Copy-on-write set: duplicates are ignored, and iteration walks a snapshot, so
     * fireLifecycleEvent can remove a listener mid-loop without a ConcurrentModificationException.
     */
    CopyOnWriteArraySet<ILifecycleListener> listeners = new CopyOnWriteArraySet<ILifecycleListener>();
    /**
     * Shared by reference with every event's context; setParameters replaces it, and only events
     * built after that see the new map.
     */
    Map                                     parameters = new ConcurrentHashMap();
    private final EventFactory              eventFactory = new EventFactory( this );
    private static final Logger             logger = LoggerFactory.getLogger( LifecycleManager.class );

    public void setListeners( Collection<ILifecycleListener> listeners )
    {
        // Adds to any listeners already registered rather than replacing them.
        this.listeners.addAll( listeners );
    }

    public void startup()
    {
        LifecycleEvent event = eventFactory.getEvent( LifecycleEventType.STARTUP_EVENT, null );
        fireLifecycleEvent( event );
    }

    public void shutdown()
    {
        LifecycleEvent event = eventFactory.getEvent( LifecycleEventType.SHUTDOWN_EVENT, null );
        fireLifecycleEvent( event );
    }

    /**
     * Packs the user's name, password and the ExamineUser object into the payload map under fixed
     * keys that listeners read.
     */
    public void login( ExamineUser user )
    {
        Map<String,Object> loginData = new HashMap<String,Object>();
        loginData.put( "username", user.getUsername() );
        loginData.put( "password", user.getPassword() );
        loginData.put( "user", user );
        LifecycleEvent event = eventFactory.getEvent( LifecycleEventType.LOGIN_EVENT, loginData );
        fireLifecycleEvent( event );
    }

    /**
     * Payload carries only the name, under the same username key the login payload uses.
     */
    public void logout( String userName )
    {
        Map<String,String> logoutData = new HashMap<String,String>();
        logoutData.put( "username", userName );
        LifecycleEvent event = eventFactory.getEvent( LifecycleEventType.LOGOUT_EVENT, logoutData );
        fireLifecycleEvent( event );
    }

    public Map getParameters()
    {
        return parameters;
    }

    public void setParameters( Map parameters )
    {
        this.parameters = parameters;
    }

    public void addListener( ILifecycleListener listener )
    {
        listeners.add( listener );
    }

    public void removeListener( ILifecycleListener listener )
    {
        listeners.remove( listener );
    }

    protected void fireLifecycleEvent( LifecycleEvent event )
    {
        // Listeners run on the caller's thread in insertion order; a throwing listener ends only
        // its own call, and the rest still receive the event.
        for( ILifecycleListener l : listeners )
        {
            try
            {
                l.handleEvent( event );
            }
            catch( RuntimeException e )
            {
                logger.error( e.getMessage(), e );
                removeListener( l );    // Since an exception was thrown in the listener,
                                        // it's probably buggy, so remove it from the list
                logger.info( MessageFormat.format( str( "removed.offending.listener.0" ),
                        l.getClass().getName() ) );
            }
        }
    }

    /**
     * Only four Spring event kinds are acted on; any other application event is ignored.
     */
    public void onApplicationEvent( ApplicationEvent event )
    {
        if( event instanceof AuthenticationSuccessEvent )
        {
            handleAuthenticationSuccessEvent( (AuthenticationSuccessEvent)event );
        }
        else if( event instanceof HttpSessionDestroyedEvent )
        {
            handleHttpSessionDestroyedEvent( (HttpSessionDestroyedEvent)event );
        }
        else if( event instanceof ContextStartedEvent )
        {
            ContextStartedEvent evt = (ContextStartedEvent)event;
            handleContextStartedEvent( evt );
        }
        else if( event instanceof ContextStoppedEvent )
        {
            handleContextStoppedEvent( (ContextStoppedEvent)event );
        }
    }

    private void handleContextStoppedEvent( ContextStoppedEvent event )
    {
        shutdown();
    }

    private void handleContextStartedEvent( ContextStartedEvent event )
    {
        startup();
    }

    protected void handleHttpSessionDestroyedEvent( HttpSessionDestroyedEvent event )
    {
        // A session can carry several security contexts, and each one whose authentication holds
        // an ExamineUser principal triggers its own logout; null lists, null contexts and null
        // authentications are skipped.
        List<SecurityContext> contexts = event.getSecurityContexts();
        if( contexts != null )
        {
            for( SecurityContext secCtx : contexts )
            {
                if( secCtx != null )
                {
                    Authentication authn = secCtx.getAuthentication();
                    // A null principal fails the instanceof test below, so anonymous or
                    // non-ExamineUser principals produce no event.
                    Object principal = authn != null ? authn.getPrincipal() : null;
                    if( principal instanceof ExamineUser )
                    {
                        ExamineUser user = (ExamineUser)principal;
                        logger.info( str( "logging.out.user" ), user.getUsername() );
                        logout( user.getUsername() );
                    }
                }
            }
        }
    }

    protected void handleAuthenticationSuccessEvent( AuthenticationSuccessEvent event )
    {
        // Assumes the event always carries an authentication; only ExamineUser principals lead to
        // a login event.
        Authentication authn = event.getAuthentication();
        Object principal = authn.getPrincipal();
        if( principal instanceof ExamineUser )
        {
            ExamineUser user = (ExamineUser)principal;
            logger.info( str( "user.logged.in.successfully" ), user.getUsername() );
            login( user );
        }
    }
}
