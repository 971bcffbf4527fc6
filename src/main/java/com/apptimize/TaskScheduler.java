/*
 * Runs tasks three ways around one lazily created scheduler: runNow executes on the calling thread
 * once it holds the scheduler's reentrant ownership, enqueue hands work to a dedicated runner
 * thread, and dispatch runs on the main thread or posts to the looper thread and blocks until
 * done. Ownership is a thread id plus a hold count guarded by the shared lock, and queued runner
 * tasks go before new runNow callers. Tasks passed to postLater run after a runner task ends or
 * when ownership is fully released. When the looper thread itself must wait, it drains the sync
 * queue meanwhile so an owner blocked in dispatch can still finish.
 */
package com.apptimize;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;

public class TaskScheduler {
    /**
     * Sentinel stored in runnerThreadId while no runner thread is recorded.
     */
    private static long lastId;
    public static ThreadMode mode;
    private static boolean initialized;
    private static final String tag;
    private Looper looper;
    private long looperThreadId;
    /**
     * Thread id that owns the scheduler, or null when free; holdCount counts its nested
     * acquisitions.
     */
    private Long ownerThreadId;
    private int holdCount;
    Thread runnerThread;
    long runnerThreadId;
    /**
     * Work that must run on the looper thread; each item's dispatcher blocks until it is marked
     * done.
     */
    private final Queue<SyncWork> syncQueue;
    /**
     * Tasks held until the owner's hold count reaches zero or a runner task completes.
     */
    private final Queue<DebugFlags> deferredQueue;
    private final Queue<ListenerHolder> pendingQueue;
    /**
     * The runner task now executing; checkRunner reads it to tell whether the runner died
     * mid-task.
     */
    private ListenerHolder currentTask;
    private boolean restartAllowed;
    private DebugFlags flushTask;
	private static final String[] messages;
    private HandlerThread workerThread;

    static {
        messages = new String[] {
                decode(""),
                decode(""),
                decode(""), decode(""),
                decode(""),
                decode("") };
        lastId=0L;
        mode=ThreadMode.ON;
        initialized=false;
        tag=TaskScheduler.class.getSimpleName();
		lock = new Object();
    }

    private TaskScheduler() {
        this.ownerThreadId = null;
        this.holdCount = 0;
        this.runnerThread = null;
        this.runnerThreadId = lastId;
        this.syncQueue = new ConcurrentLinkedQueue();
        this.deferredQueue = new ConcurrentLinkedQueue();
        this.pendingQueue = new ConcurrentLinkedQueue();
        this.currentTask = null;
        this.restartAllowed = true;
        this.flushTask = new ManagerFlushTask(this);
        Looper looper;
        // Without a main looper a private HandlerThread supplies one, so dispatch still has a
        // thread to post to.
        this.looper = looper = Looper.getMainLooper();
        if (looper == null) {
            this.workerThread = new HandlerThread(TaskScheduler.messages[3]);
            this.workerThread.start();
            this.looper = this.workerThread.getLooper();
        }

        // Lets runNow and enqueueAndWait recognise the looper thread, which drains the sync queue
        // while it waits.
        this.looperThreadId = this.looper.getThread().getId();
    }

    /**
     * Neither choice is MAIN_THREAD, so right after setMode post takes the runNow path.
     */
    public static void setMode(boolean flag) {
        if (flag) {
            mode = ThreadMode.ON;
            return;
        } else {
            mode = ThreadMode.OFF;
            return;
        }
    }

    public static void post(DebugFlags task) {
        if (mode != ThreadMode.MAIN_THREAD) {
            runNow(task);
            if (Apptimize.controlFlag != 0) {
                dispatch(task);
            }
        } else {
            dispatch(task);
        }
    }

    public static long currentRunnerId() {
        return getInstance().getRunnerId();
    }

    private long getRunnerId() {
        long id;
        synchronized (lock) {
            id = this.runnerThreadId;
        }
        return id;
    }

    private void startRunner() {
        // startRunner returns only after ThreadStartTask counts the latch down; callers hold lock
        // here, so the new thread must count down without first needing lock.
        CountDownLatch countdownlatch = new CountDownLatch(1);
        Thread thread = new Thread(new ThreadStartTask(this, countdownlatch));
        thread.setName(TaskScheduler.tag);
        thread.setPriority(9);
        thread.start();
        try {
            countdownlatch.await();
        } catch (InterruptedException interruptedexception) {
            Logger.severe(TaskScheduler.tag, TaskScheduler.messages[1] + interruptedexception);
        }
    }

    // Restarts the runner thread if it has died, unless it died while running a task
    private void checkRunner() {
        synchronized (TaskScheduler.lock) {
            // Matching the recorded id, plus resetting runnerThread below, means one dead runner
            // is restarted once; if it died holding a task, restartAllowed stays false and no
            // later call restarts.
            if (this.restartAllowed && this.runnerThread != null && !this.runnerThread.isAlive() && this.runnerThread.getId() == this.runnerThreadId) {
                if (this.currentTask != null) {
                    Logger.severe(TaskScheduler.tag, TaskScheduler.messages[4] + this.currentTask);
                    this.restartAllowed = false;
                    return;
                }
                Logger.severe(TaskScheduler.tag, TaskScheduler.messages[5]);
                this.runnerThread = null;
                this.runnerThreadId = TaskScheduler.lastId;
                startRunner();
            }
        }
	};

    final void runLoop() {
        boolean flag = Apptimize.controlFlag != 0;
        long threadId = Thread.currentThread().getId();
        while (true) {
            try {
                ListenerHolder pending = null;
                synchronized (TaskScheduler.lock) {
                    // Ends the loop on any thread that is not the recorded runner, so one thread
                    // consumes the pending queue.
                    if (threadId != this.runnerThreadId) {
                        return;
                    }
                    // The runner claims ownership only when free or already its own and keeps it
                    // across consecutive tasks, so queued tasks run back to back before runNow
                    // callers on other threads get in.
                    if (!this.pendingQueue.isEmpty() && (this.ownerThreadId == null || this.ownerThreadId.longValue() == this.runnerThreadId)) {
                        this.ownerThreadId = this.runnerThreadId;
                        this.holdCount = 1;
                        this.currentTask = this.pendingQueue.poll();
                        pending = this.currentTask;
                    } else if (this.pendingQueue.isEmpty() && this.ownerThreadId != null && this.ownerThreadId.longValue() == this.runnerThreadId) {
                        this.ownerThreadId = null;
                        this.holdCount = 0;
                        TaskScheduler.lock.notifyAll();
                        if (flag) {
                            TaskScheduler.lock.wait();
                        }
                    } else {
                        // Nothing to run, or another thread owns the scheduler: wait for notifyAll
                        // from enqueue, defer, dispatch or a release.
                        TaskScheduler.lock.wait();
                    }
                }
                if (pending != null) {
                    // Runs outside the lock so others can queue or dispatch meanwhile; ownership
                    // still keeps their runNow out.
                    ThreadRunner.run(TaskScheduler.tag, pending.request);
                    synchronized (TaskScheduler.lock) {
                        this.currentTask = null;
                    }
                    pending.done = true;
                    runDeferred();
                }
            } catch (Exception exception) {
                Logger.critical(TaskScheduler.tag, TaskScheduler.messages[2], exception);
            }
        }
    }


    /**
     * Runs sync work one item at a time until the queue is empty and returns how many ran, e.g. 2
     * when two dispatches were waiting; each item is polled under the lock but run outside it.
     */
    final int drainSyncQueue() {
        int count = 0;
        SyncWork syncwork;
		do {
            synchronized (TaskScheduler.lock) {
                syncwork = null;
                if (!this.syncQueue.isEmpty()) {
                    syncwork = this.syncQueue.poll();
                }
            }
            if (syncwork != null) {
                count++;
                try {
                    ThreadRunner.run(TaskScheduler.tag, syncwork.task);
                } finally {
                    // Setting done and notifying in finally, under the item's own monitor, wakes
                    // the dispatcher even if the task throws and cannot race its check of done.
                    synchronized (syncwork) {
                        syncwork.done = true;
                        syncwork.notify();
                    }
                }
            }
        } while (syncwork != null);
		return count;
	};

    /**
     * Sends deferred tasks through dispatch, so each runs on the main thread or waits for the
     * looper; tasks deferred during the drain run in the same pass.
     */
    private void runDeferred() {
        DebugFlags task;
        do {
            synchronized (TaskScheduler.lock) {
                task = this.deferredQueue.poll();
            }
            if (task != null) {
                dispatchInternal(task);
            }
        } while (task != null);
	};

    public static void runNow(DebugFlags task) {
        getInstance().runNowInternal(task);
    }

    private void runNowInternal(DebugFlags task) {
        boolean singlePass = Apptimize.controlFlag != 0;
        long threadId = Thread.currentThread().getId();
        boolean acquired = false;
        while (task != null) {
            try {
                synchronized (TaskScheduler.lock) {
                    // Allowed on the runner thread, for the current owner again, or when nobody
                    // owns and no runner task is queued; the last condition lets queued tasks go
                    // first.
                    if (threadId == this.runnerThreadId || (this.ownerThreadId == null && this.pendingQueue.isEmpty()) || (this.ownerThreadId != null && this.ownerThreadId.longValue() == threadId)) {
                        this.ownerThreadId = threadId;
                        this.holdCount++;
                        acquired = true;
                    }
                }
                // Sync work runs first on the looper thread, because the current owner may be
                // blocked in dispatch waiting for exactly this thread.
                if (this.looperThreadId == threadId) {
                    drainSyncQueue();
                }
                if (acquired) {
                    try {
                        if (TraceHook.listener != null) {
                            TraceHook.listener.beforeRunNow(task);
                        }
                        task.run();
                        task = null;
                    } finally {
                        if (TraceHook.listener != null) {
                            TraceHook.listener.afterRun();
                        }
                    }

                } else {
                    synchronized (TaskScheduler.lock) {
                        // Waits only while another thread owns and, on the looper, nothing needs
                        // draining; the 1 ms timeout lets the loop recheck and call checkRunner in
                        // case the owning runner died.
                        if (this.ownerThreadId != null && this.ownerThreadId.longValue() != threadId && (this.looperThreadId != threadId || this.syncQueue.isEmpty())) {
                            try {
                                TaskScheduler.lock.wait(1L);
                                checkRunner();
                            } catch (InterruptedException interruptedexception) {
                            }
                        }
                    }
                }
            } finally {
                if (acquired) {
                    // At zero, deferred tasks run while this thread still owns the scheduler; only
                    // then is ownership cleared and waiters woken.
                    boolean released = false;
                    synchronized (TaskScheduler.lock) {
                        this.holdCount--;
                        if (this.holdCount == 0) {
                            released = true;
                        }
                    }
                    try {
                        if (released) {
                            runDeferred();
                        }
                    } finally {
                        if (released) {
                            synchronized (TaskScheduler.lock) {
                                this.ownerThreadId = null;
                                TaskScheduler.lock.notifyAll();
                            }
                        }
                    }
                }
            }
            if (singlePass) {
                break;
            }
        }
	};

    public static void postLater(DebugFlags task) {
        getInstance().defer(task);
    }

    public static void enqueue(DebugFlags task) {
        getInstance().enqueueInternal(task, 0);
    }

    public static void enqueueAndWait(DebugFlags task, int limit) {
        getInstance().enqueueInternal(task, limit);
    }

    public static void dispatch(DebugFlags task) {
        getInstance().dispatchInternal(task);
    }

    private void defer(DebugFlags task) {
        synchronized (TaskScheduler.lock) {
            this.deferredQueue.add(task);
            TaskScheduler.lock.notifyAll();
        }
    }

    private void enqueueInternal(DebugFlags task, int limit) {
        boolean flag = Apptimize.controlFlag != 0;
        // With limit 0, or when called off the looper thread, the caller returns as soon as the
        // task is queued.
        ListenerHolder pending = new ListenerHolder(this, task);
        synchronized (TaskScheduler.lock) {
            this.pendingQueue.add(pending);
            TaskScheduler.lock.notifyAll();
        }
        if (limit > 0) {
            long threadId = Thread.currentThread().getId();
            if (looperThreadId != threadId) {
                return;
            }
            // The looper thread waits here, draining sync work so a runner task that dispatches to
            // it cannot deadlock; limit caps the items drained, e.g. with limit 3 the wait ends
            // after three items even if the task is not done.
            do {
                if (limit <= 0) {
                    break;
                }
                if (pending.done) {
                    return;
                }
                synchronized (TaskScheduler.lock) {
                    if (!pending.done && syncQueue.isEmpty()) {
                        try {
                            TaskScheduler.lock.wait(1L);
                            checkRunner();
                        } catch (InterruptedException interruptedexception) {
                        }
                    }
                }
                limit -= drainSyncQueue();
            } while (!flag);
        }
    }

    private void dispatchInternal(DebugFlags task) {
        // On the main thread the task runs inline, since posting and then waiting there would
        // block the thread that has to run it.
        if (AppInfoHelper.isMainThread()) {
            try {
                if (TraceHook.listener != null) {
                    TraceHook.listener.beforeDispatch(task);
                }
                task.run();
                return;
            } finally {
                if (TraceHook.listener != null) {
                    TraceHook.listener.afterRun();
                }
            }
        }

        SyncWork syncWork = new SyncWork(task);
        synchronized (TaskScheduler.lock) {
            this.syncQueue.add(syncWork);
            TaskScheduler.lock.notifyAll();
        }
        new Handler(this.looper).post(this.flushTask);
        synchronized (syncWork) {
            try {
                // Checking done under the item's monitor avoids a lost wakeup if the looper
                // already finished; an interrupt logs and returns without waiting further.
                if (!syncWork.done) {
                    syncWork.wait();
                }
            } catch (InterruptedException interruptedexception) {
                Logger.info(TaskScheduler.tag, TaskScheduler.messages[0], interruptedexception);
            }
        }
	}

	private static final Object lock;
    private static TaskScheduler instance = null;

    /**
     * Created and started once under the lock; the first caller also waits in startRunner for the
     * runner thread to begin.
     */
    private static TaskScheduler getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new TaskScheduler();
                instance.startRunner();
            }
        }
        return TaskScheduler.instance;
	};

    /**
     * Each character is XOR-ed with one of five fixed values picked by its index modulo 5, and the
     * result is interned.
     */
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 92;
                    break;
                case 1:
                    key = 14;
                    break;
                case 2:
                    key = 11;
                    break;
                case 3:
                    key = 80;
                    break;
                default:
                    key = 101;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
