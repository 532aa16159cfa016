// Stand-in for the host (Minecraft 1.20.1 / Forge): event bus dispatching to subscribed methods and listeners.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.GenericEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private interface Listener {
        boolean handle(Event event);
    }

    /**
     * Listeners run in the order they were added, because this stub has no priorities, whereas
     * Forge's bus orders listeners by EventPriority.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Set<Object> registered = ConcurrentHashMap.newKeySet();

    @Override
    public void register(Object target) {
        if (!registered.add(target)) {
            return;
        }
        boolean isClass = target instanceof Class<?>;
        Class<?> type = isClass ? (Class<?>) target : target.getClass();
        for (Method m : type.getMethods()) {
            if (!m.isAnnotationPresent(SubscribeEvent.class) || Modifier.isStatic(m.getModifiers()) != isClass) {
                continue;
            }
            Class<?>[] params = m.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                throw new IllegalArgumentException("@SubscribeEvent method " + m + " must take exactly one Event argument");
            }
            m.setAccessible(true);
            Object receiver = isClass ? null : target;
            Class<?> eventType = params[0];
            Type generic = genericArgument(m.getGenericParameterTypes()[0]);
            listeners.add(event -> {
                if (!eventType.isInstance(event)) {
                    return false;
                }
                if (generic != null && event instanceof GenericEvent<?> ge && !generic.equals(ge.getGenericType())) {
                    return false;
                }
                invoke(m, receiver, event);
                return true;
            });
        }
    }

    private static Type genericArgument(Type param) {
        if (param instanceof ParameterizedType pt && pt.getActualTypeArguments().length == 1) {
            Type arg = pt.getActualTypeArguments()[0];
            if (arg instanceof ParameterizedType p) {
                return p.getRawType();
            }
            return arg instanceof Class<?> ? arg : null;
        }
        return null;
    }

    private static void invoke(Method m, Object receiver, Event event) {
        try {
            m.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException re) {
                throw re;
            }
            if (cause instanceof Error err) {
                throw err;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> consumer) {
        Consumer<Object> raw = (Consumer<Object>) (Consumer<?>) consumer;
        Map<Class<?>, Boolean> accepts = new ConcurrentHashMap<>();
        // Forge resolves the lambda's event type before registering it. This stub instead calls
        // the consumer with every posted event and remembers an event class as rejected when the
        // cast fails at the call.
        listeners.add(event -> {
            Boolean known = accepts.get(event.getClass());
            if (known == Boolean.FALSE) {
                return false;
            }
            try {
                raw.accept(event);
            } catch (ClassCastException e) {
                if (known == null && isCallBoundary(e, raw)) {
                    accepts.put(event.getClass(), Boolean.FALSE);
                    return false;
                }
                throw e;
            }
            accepts.put(event.getClass(), Boolean.TRUE);
            return true;
        });
    }

    /**
     * Forge's own Event throws UnsupportedOperationException in this case, not
     * IllegalStateException.
     */
    private static boolean isCallBoundary(ClassCastException e, Object consumer) {
        StackTraceElement[] trace = e.getStackTrace();
        if (trace.length == 0) {
            return true;
        }
        String top = trace[0].getClassName();
        return top.equals(EventBus.class.getName()) || top.startsWith(EventBus.class.getName() + "$")
                || top.equals(consumer.getClass().getName());
    }

    @Override
    public <T extends Event> void addListener(Class<T> eventType, Consumer<T> consumer) {
        listeners.add(event -> {
            if (!eventType.isInstance(event)) {
                return false;
            }
            consumer.accept(eventType.cast(event));
            return true;
        });
    }

    @Override
    public boolean post(Event event) {
        for (Listener listener : listeners) {
            // Forge's bus keeps going after a cancel and still calls listeners that accept
            // canceled events; this stub stops at the first cancel.
            if (event.isCanceled()) {
                break;
            }
            listener.handle(event);
        }
        return event.isCanceled();
    }
}
