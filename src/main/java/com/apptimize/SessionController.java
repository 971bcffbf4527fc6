/*
 * Holds the event tracker, store, config provider and state for one session, and keeps an atomic
 * started flag. The constructor hands the state to the store, making a fresh SessionState when
 * none is passed. start claims the flag and throws on a repeat call until signalStart clears it
 * and runs the registered listeners in the order they were added.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A controller for various session relevant components and state.
 */
public class SessionController {
    public static boolean flag;
	private static final String message;

    private SessionState state;
    private SessionStore store;
    private EventTracker eventTracker;
    private AtomicBoolean started;
    private List<DebugFlags> listeners;
    private ConfigProvider provider;

	static {
		message = decode("");
	}

    public SessionController(EventTracker eventManager, SessionStore store, ConfigProvider configSource) {
        this(eventManager, store, configSource, null);
    }

    public SessionController(EventTracker eventManager, SessionStore store, ConfigProvider configSource, SessionState initialState) {
        boolean previous = flag;
		this.started = new AtomicBoolean(false);
        this.listeners = new ArrayList<>();

        this.eventTracker = eventManager;
        this.store = store;
        this.provider = configSource;
		// A null initialState yields a new default SessionState, so getState returns non-null
		// after construction.
		this.state = initialState != null ? initialState : new SessionState();
        this.store.setState(this.state);
        if (DebugFlags.enabled) {
            flag = !previous;
        }
    }

    public EventTracker getEventTracker() {
        return this.eventTracker;
    }

    public SessionStore getStore() {
        return this.store;
    }

	public ConfigProvider getProvider() {
		return this.provider;
	}

    public SessionState getState() {
        return this.state;
    }

    /**
     * Marks this session as started; fails if it already is.
     */
    public void start() {
        // compareAndSet makes the check and the set one atomic step, so when two threads call
        // start together exactly one succeeds and the other gets IllegalStateException.
        if (!this.started.compareAndSet(false, true)) {
            throw new IllegalStateException(message);
        }
    }

    /**
     * Clears the started state and runs all registered listeners.
     */
    public void signalStart() {
		boolean bool = flag;
		// The flag is cleared before any listener runs, so a listener may call start again without
		// it throwing.
		this.started.set(false);
		// Iteration holds the list's monitor, the same one addListener takes, so other threads
		// cannot add mid-loop; a listener calling addListener on this thread would modify the list
		// during iteration and throw ConcurrentModificationException.
		synchronized (this.listeners) {
			for (DebugFlags listener : this.listeners) {
				listener.run();
				if (bool) {
					break;
				}
			}
		}
	}

    public boolean isStarted() {
        return this.started.get();
    }

    public void addListener(DebugFlags listener) {
        synchronized (this.listeners) {
            this.listeners.add(listener);
        }
    }

    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 3;
                    break;
                case 1:
                    key = 8;
                    break;
                case 2:
                    key = 110;
                    break;
                case 3:
                    key = 81;
                    break;
                default:
                    key = 31;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
