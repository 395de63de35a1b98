package com.calvitec.utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Meant to contain a generic set of listeners and
 * statically enforce their type postfix.
 *
 * @param <T> Any type for which a generic set of
 *            listeners shall be used.
 */
public class ListenerBrain<T>
{
    /**
     * Synchronization object locks.
     */
    private final Object m_listenerLock = new Object();

    /**
     * A list of weak reference listeners, belonging to the parent where this
     * 'class' is being used. The type of listener is controlled strictly by
     * the parent.
     */
    private List<WeakReference<T>> m_listeners;

    /**
     * Entries are weak, so a listener whose only remaining reference is held here can be collected
     * and then disappears from getListeners.
     */
    public ListenerBrain()
    {
        this.m_listeners = new ArrayList<>();
    }

    /**
     * Get a copy of the listeners in this interface.
     *
     * @return A new copy of the listeners, if listener is non-null.
     */
    public List<T> getListeners()
    {
        List<T> listeners = new ArrayList<>();
        synchronized (m_listenerLock) {
            // get() is called once per entry, so a collection cannot add null to the result.
            for (WeakReference<T> listener : this.m_listeners) {
                T strongListener = listener.get();
                if (strongListener != null) {
                    listeners.add(strongListener);
                }
            }
        }
        return listeners;
    }

    /**
     * Add a listener of type {@link T} to this object. This will first ensure
     * that the listener is removed if it has previously been set, then add it
     * to the internal {@link WeakReference} list. In addition, it will check
     * the state of the current reference list and remove listeners with a null
     * reference before exiting.
     *
     * @param listener A valid listener of type {@link T}. May not be null.
     */
    public void addListener(T listener)
    {
        // Removing first keeps each listener at most once, compared with equals.
        removeListener(listener);

        synchronized (m_listenerLock) {
            this.m_listeners.add(new WeakReference<>(listener));
        }

        // Since the garbage collection probably won't see the freshly nulled list
        // items, this will intelligently inspect and remove any null-pointer
        // listeners currently in our list.
        removeListener(null);
    }

    /**
     * Worst case: Remove the listener provided in the event that
     * it is somehow already already part of the set of listeners.
     *
     * Best case: Remove listener(s) with null references in order to avoid
     * accumulating null-referenced objects as single entities are removed.
     *
     * @param listener A valid listener of type {@link T}. May be null.
     */
    private void removeListener(T listener)
    {
        synchronized (m_listenerLock) {
            for (Iterator<WeakReference<T>> iterator = this.m_listeners.iterator();
                iterator.hasNext(); ) {
                T strongListener = iterator.next().get();
                // A null argument matches only cleared references, since equals is never reached
                // for live ones.
                if (strongListener == null || strongListener.equals(listener)) {
                    iterator.remove();
                }
            }
        }
    }
}
