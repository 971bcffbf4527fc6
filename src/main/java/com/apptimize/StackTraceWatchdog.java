/*
 * Keeps at most one background WatchdogThread registered and builds text dumps of every thread's
 * stack. The instance registers with the TaskHandler and starts a worker unless the handler
 * reports being in the background. onEvent stops the worker and onActivityEvent starts it again,
 * with an AtomicReference guarding the single slot. captureStackTraces splits threads into those
 * whose id is in the given set or that run WatchdogThread code, and all others, then formats each
 * group through formatThreads and formatStackTrace.
 */
package com.apptimize;

import android.app.Activity;
import android.os.Looper;

import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

class StackTraceWatchdog implements ActivityEventListener {
    /**
     * Orders the TreeMaps in captureStackTraces, so report order follows ThreadComparator rather
     * than the snapshot map's order.
     */
    private static Comparator<Thread> THREAD_COMPARATOR = new ThreadComparator();
    static final String tag;
    /**
     * Static, so each new instance replaces the controller that every instance sees.
     */
    static SessionController config;
    /**
     * A stack frame from this exact class marks its thread as a watchdog thread.
     */
    private static final String workerClassName;
    private static final String[] strings;
    /**
     * Null while no worker is registered; compareAndSet and getAndSet stop concurrent start and
     * stop calls from registering two workers.
     */
    private AtomicReference<WatchdogThread> worker = new AtomicReference<>(null);

    /**
     * Without a TaskHandler the worker starts at once, and the constructor returns when
     * Apptimize.singlePassMode is 0. Otherwise it listens for activity events and starts the
     * worker only if the handler is not in the background.
     */
    public StackTraceWatchdog(SessionController sessionConfig, TaskHandler taskHandler) {
        Logger.verbose(tag, strings[0]);
        config = sessionConfig;
        if (taskHandler == null) {
            startWorker();
            if (Apptimize.singlePassMode == 0) {
                return;
            }
        }
        taskHandler.addActivityListener(this);
        if (!taskHandler.isInBackground()) {
            startWorker();
        }
    }

    @Override // com.apptimize.ActivityEventListener
    public void onEvent() {
        stopWorker();
    }

    /**
     * Repeated events start nothing new while a worker is registered.
     */
    @Override // com.apptimize.ActivityEventListener
    public void onActivityEvent(Activity activity) {
        startWorker();
    }

    /**
     * The thread is built before the compare-and-set; if a worker is already registered, the new
     * one is dropped without being started.
     */
    private void startWorker() {
        WatchdogThread newWorker = new WatchdogThread(this, 5000, null);
        if (this.worker.compareAndSet(null, newWorker)) {
            Logger.verbose(tag, strings[2]);
            newWorker.setName(strings[1]);
            newWorker.start();
        }
    }

    /**
     * Clears the slot first so a later startWorker can register a fresh worker, then cancels the
     * old one; the interrupt also ends any sleep or wait it is blocked in.
     */
    private void stopWorker() {
        WatchdogThread currentWorker = this.worker.getAndSet(null);
        if (currentWorker != null) {
            Logger.verbose(tag, strings[4]);
            currentWorker.cancel();
            currentWorker.interrupt();
        }
    }

    static StackTraceReport captureStackTraces(Set<Long> set) {
        int singlePass = Apptimize.singlePassMode;
        Thread mainThread = Looper.getMainLooper() != null ? Looper.getMainLooper().getThread() : null;
        Map<Thread, StackTraceElement[]> data = Thread.getAllStackTraces();
        // If the snapshot lacks the main thread, its stack is added so the report covers it
        // whenever a main Looper exists.
        if (mainThread != null && !data.containsKey(mainThread)) {
            data.put(mainThread, mainThread.getStackTrace());
        }
        Map<Thread, String> threadsWithWatchdog = new TreeMap<>(THREAD_COMPARATOR);
        Map<Thread, String> threadsWithoutWatchdog = new TreeMap<>(THREAD_COMPARATOR);
        // Serves as an out-parameter: formatStackTrace resets and sets it for each thread.
        AtomicBoolean isWatchdog = new AtomicBoolean();
        for (Map.Entry<Thread, StackTraceElement[]> entry : data.entrySet()) {
            if (entry.getValue() != null && entry.getValue().length > 0) {
                String stackTrace = formatStackTrace(entry.getValue(), isWatchdog);
                // A thread goes to the watched group if its id is in set or any frame comes from
                // WatchdogThread. With singlePassMode nonzero it is also added to the other group,
                // and the loop stops after the first entry.
                if (set.contains(Long.valueOf(entry.getKey().getId())) || isWatchdog.get()) {
                    threadsWithWatchdog.put(entry.getKey(), stackTrace);
                    if (singlePass != 0) {
                        threadsWithoutWatchdog.put(entry.getKey(), stackTrace);
                    }
                } else {
                    threadsWithoutWatchdog.put(entry.getKey(), stackTrace);
                }
            }
            if (singlePass != 0) {
                break;
            }
        }
        String watchedTraces = formatThreads(threadsWithWatchdog, mainThread);
        String otherTraces = formatThreads(threadsWithoutWatchdog, mainThread);
        return new StackTraceReport(watchedTraces, threadsWithWatchdog.size(), otherTraces, threadsWithoutWatchdog.size());
    }

    /**
     * Concatenates each thread's name and state and its trace in comparator order; entries with an
     * empty trace are skipped.
     */
    private static String formatThreads(Map<Thread, String> traces, Thread mainThread) {
        int singlePass = Apptimize.singlePassMode;
        StringBuilder b = new StringBuilder();
        for (Map.Entry<Thread, String> entry : traces.entrySet()) {
            if (entry.getValue() != null && entry.getValue().length() > 0) {
                if (entry.getKey() == mainThread) {
                    b.append("");
                }
                b.append(describeThread(entry.getKey()));
                b.append("");
                b.append(entry.getValue());
                b.append("");
            }
            if (singlePass != 0) {
                break;
            }
        }
        return b.toString();
    }

    /**
     * For example "main RUNNABLE".
     */
    private static String describeThread(Thread thread) {
        return thread.getName() + " " + thread.getState();
    }

    // Also flags whether the trace belongs to the watchdog thread itself.
    private static String formatStackTrace(StackTraceElement[] stack, AtomicBoolean watchdog) {
        int singlePass = Apptimize.singlePassMode;
        // Cleared first so a previous thread's result never carries over.
        watchdog.set(false);
        if (stack == null || stack.length == 0) {
            return "";
        }
        StringBuilder b = new StringBuilder();
        int length = stack.length;
        int index = 0;
        while (index < length) {
            StackTraceElement line = stack[index];
            // strings[3] goes between frames and never before the first one.
            if (b.length() > 0) {
                b.append(strings[3]);
            }
            // Exact name match: nested classes of WatchdogThread have different names and do not
            // count.
            if (line.getClassName().equals(workerClassName)) {
                watchdog.set(true);
            }
            b.append(line.toString());
            index++;
            if (singlePass != 0) {
                break;
            }
        }
        return b.toString();
    }

    /**
     * Chooses the XOR key for a character position, cycling through five values by index % 5.
     */
    private static int keyFor(int index) {
        switch (index % 5) {
            case 0:
                return 49;
            case 1:
                return 47;
            case 2:
                return 72;
            case 3:
                return 26;
            default:
                return 60;
        }
    }

    // XOR-decodes an embedded string
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        while (i < chars.length) {
            chars[i] = (char) (chars[i] ^ keyFor(i));
            i++;
        }
        return new String(chars).intern();
    }

    static {
        // tag and workerClassName are also set here, so they exist before any constructor or
        // static method reads them.
        strings = new String[]{
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode("")
        };
        tag = StackTraceWatchdog.class.getSimpleName();
        workerClassName = WatchdogThread.class.getName();
    }
}
