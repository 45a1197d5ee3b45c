package com.branevel.examine.domain.events;

import com.branevel.examine.domain.exceptions.DuplicateSubscriberMethodException;
import com.branevel.examine.domain.exceptions.EventClassNotAnnotatedException;
import com.branevel.examine.domain.exceptions.EventNotSubscribedException;
import com.branevel.examine.domain.exceptions.IncompatibleSubscriberMethodException;
import com.branevel.examine.domain.exceptions.NoSubscriberMethodFoundException;
import com.branevel.examine.domain.i18n.I18nHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * This class implements an event bus. In the context of event driven programming
 * an event bus coordinates the usage of event listeners. For the most use cases
 * it's easier to use an event bus than to register and unregister all listener
 * objects on a special object.
 * </p>
 * <p>
 * This implementation isn't thread safe.
 * </p>
 * <p>
 * After adding a subscriber to the event bus you need to implement a method
 * that receives an event object and annotate it with the
 * {@link EventSubscriber} annotation - otherwise you receive a
 * {@link NoSubscriberMethodFoundException}. If any subscriber method receives
 * an invalid event object an {@link IncompatibleSubscriberMethodException} will
 * appear.
 * </p>
 */
public class EventBus {

    /**
     * Maps each event class to its subscribers. The per-class sets are weak, so the bus alone does
     * not keep a subscriber alive. Lookups use equals and hashCode, not identity.
     */
    private final Map<Class<?>, Set<Object>> eventSubscriberMap = new WeakHashMap<>();
    /**
     * Every subscriber in a set above has an entry here naming its method for that event class;
     * fire relies on the two maps agreeing.
     */
    private final Map<Object, Map<Class<?>, Method>> subscriberEventMethodMap = new WeakHashMap<>();

    public static final Logger logger = LoggerFactory.getLogger(EventBus.class);

    /**
     * Adds a subscriber to the event bus. The methods in the subscriber class
     * are scanned for a method with the {@link EventSubscriber} annotation. If
     * no method is found a {@link NoSubscriberMethodFoundException} is thrown.
     * 
     * @param subscriber
     *            The subscriber
     * @throws NoSubscriberMethodFoundException
     * @throws IncompatibleSubscriberMethodException
     */
    public void addSubscriber(Object subscriber) {
        assertNotNull(subscriber);

        Class<?> subscriberClass = subscriber.getClass();

        // A subscriber that is equal to one already added is skipped silently, so adding twice
        // does not deliver events twice.
        if (subscriberEventMethodMap.containsKey(subscriber)) {
            logger.trace(I18nHelper.str("found.an.existing.subscriber.with.class.skipping.adding.it.again"), subscriberClass);
            return;
        }

        // Scanning finishes, and may throw, before either map is changed, so a rejected subscriber
        // leaves the bus untouched.
        Map<Class<?>, Method> eventMethodMap = scanForSubscriberMethods(subscriberClass);

        if (eventMethodMap.size() > 0) {
            for (Map.Entry<Class<?>, Method> entry : eventMethodMap.entrySet()) {
                Class<?> eventClass = entry.getKey();

                Set<Object> subscriptionSet = eventSubscriberMap.get(eventClass);

                if (subscriptionSet == null) {
                    subscriptionSet = Collections.newSetFromMap(new WeakHashMap<Object, Boolean>());
                    eventSubscriberMap.put(eventClass, subscriptionSet);
                }

                subscriptionSet.add(subscriber);
            }

            logger.trace(I18nHelper.str("adding.subscriber"), subscriber);
            subscriberEventMethodMap.put(subscriber, eventMethodMap);
        } else {
            throw new NoSubscriberMethodFoundException(subscriberClass);
        }
    }

    /**
     * Scans the given class for {@link EventSubscriber} annotated methods and
     * returns them. If a method can't be called by its signature the
     * {@link IncompatibleSubscriberMethodException} is thrown.
     * 
     * @param subscriberClass
     *            The subscriber class
     * @return The methods with {@link EventSubscriber} annotation
     * @throws IncompatibleSubscriberMethodException
     */
    private Map<Class<?>, Method> scanForSubscriberMethods(Class<?> subscriberClass) {
        Map<Class<?>, Method> subscriberMap = new WeakHashMap<>();

        // getMethods returns only public methods, including inherited ones; annotated non-public
        // methods are ignored.
        for (Method method : subscriberClass.getMethods()) {
            EventSubscriber annotation = method.getAnnotation(EventSubscriber.class);

            if (annotation != null) {
                Class<?> eventClass = annotation.value();

                Event eventAnnotation = eventClass.getAnnotation(Event.class);

                if (eventAnnotation == null) {
                    throw new EventClassNotAnnotatedException(eventClass);
                }

                Class<?>[] parameterTypes = method.getParameterTypes();

                // The single parameter must be exactly the event class; a supertype or subtype
                // parameter is rejected.
                if ((parameterTypes.length != 1) || (!parameterTypes[0].equals(eventClass))) {
                    throw new IncompatibleSubscriberMethodException(subscriberClass, method, eventClass);
                }

                // A subscriber class may declare only one method per event class.
                if (subscriberMap.containsKey(eventClass)) {
					throw new DuplicateSubscriberMethodException(subscriberClass, method, subscriberMap.get(eventClass));
				}

                subscriberMap.put(annotation.value(), method);
                logger.trace(I18nHelper.str("subscriber.method.found.for.event"), method.getName(), eventClass.getName());
            }
        }

        return subscriberMap;
    }

    /**
     * Removes a subscriber from the event bus.
     * 
     * @param subscriber
     *            The subscriber.
     */
    public void removeSubscriber(Object subscriber) {
        assertNotNull(subscriber);

        Class<?> subscriberClass = subscriber.getClass();

        logger.trace(I18nHelper.str("removing.subscriber.class"), subscriberClass.getName());

        // The subscriber must have been added before; otherwise get returns null and this line
        // throws NullPointerException.
        Set<Class<?>> eventSet = subscriberEventMethodMap.get(subscriber).keySet();

        for (Class<?> eventClass : eventSet) {
            // addSubscriber created a set for every event class in the subscriber's method map, so
            // this set exists.
            eventSubscriberMap.get(eventClass).remove(subscriber);
        }

        subscriberEventMethodMap.remove(subscriber);
    }

    /**
     * Fires an event so all subscribers receive this event.
     * 
     * @param event
     *            The event object.
     * @throws EventNotSubscribedException
     */
    public void fire(Object event) {
        assertNotNull(event);

        logger.trace(I18nHelper.str("firing"), event);

        Class<?> eventClass = event.getClass();

        // Lookup uses the exact runtime class, so a subclass event does not reach subscribers of
        // its superclass.
        Set<Object> subscriberSet = eventSubscriberMap.get(event.getClass());

        // An empty set left behind after the last subscriber was removed also leads to
        // EventNotSubscribedException.
        if ((subscriberSet != null) && (subscriberSet.size() > 0)) {
            logger.trace(I18nHelper.str("number.of.subscribers"), subscriberSet.size());

            RuntimeException failure = null;

            for (Iterator<Object> iterator = subscriberSet.iterator(); iterator.hasNext();) {
                Object subscriber = iterator.next();

                try {
                    if (subscriber == null) {
                        logger.trace(I18nHelper.str("removing.null.subscriber.from.eventsubscribermap"));
                        iterator.remove();
                    } else {
                        logger.trace(I18nHelper.str("triggering.subscriber"), subscriber);

                        Map<Class<?>, Method> classMethodMap = subscriberEventMethodMap.get(subscriber);

                        Method method = classMethodMap.get(eventClass);

                        // Set order is hash order, not registration order. A handler must not add
                        // or remove subscribers while it runs, because that changes this set
                        // during iteration.
                        method.invoke(subscriber, event);
                    }
                } catch (IllegalArgumentException e) {
                    failure = addFailure(failure, e);
                } catch (IllegalAccessException e) {
                    failure = addFailure(failure, e);
                } catch (InvocationTargetException e) {
                    failure = addFailure(failure, e.getCause() != null ? e.getCause() : e);
                }
            }

            if (failure != null) {
                throw failure;
            }
        } else {
            throw new EventNotSubscribedException(event.getClass());
        }
    }

    /**
     * Records a subscriber failure; later failures are attached to the first as suppressed.
     */
    private static RuntimeException addFailure(RuntimeException failure, Throwable t) {
        if (failure == null) {
            return (t instanceof RuntimeException) ? (RuntimeException) t : new RuntimeException(t);
        }
        failure.addSuppressed(t);
        return failure;
    }

    /**
     * Asserts that the specified arguments aren't null.
     * 
     * @param args
     */
    private void assertNotNull(Object... args) {
        for (int i = 0; i < args.length; i++) {
            // The index in the message is the position in args, starting at 0.
            if (args[i] == null) {
				throw new NullPointerException(MessageFormat.format(I18nHelper.str("argument.with.index.0.was.null"), i));
			}
        }
    }

}
