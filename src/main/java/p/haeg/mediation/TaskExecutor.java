/*
 * Central thread hub, shared as a singleton. It holds a thread pool for one-off background tasks,
 * a scheduled pool for delayed and repeating work, a main-thread handler, and a dedicated looper
 * thread whose handler receives background callbacks. Every run path calls the task, catches
 * failures, and passes the result to dispatchResult, which is null when the task failed.
 * dispatchResult then posts the callback to the thread that was asked for. backgroundHandler is
 * set only once the looper thread runs; until then background callbacks fall back to the main
 * thread.
 */
package p.haeg.mediation;

import android.os.Looper;

import com.appharbr.sdk.engine.AppHarbr;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {
    public final ThreadPoolExecutor executor;
    public final SafeHandler mainHandler = new SafeHandler(Looper.getMainLooper());

    public final ScheduledExecutorService scheduler;
    /**
     * Looper.prepare binds a looper to this thread and Looper.loop then blocks to process
     * messages, so backgroundHandler is assigned only after the thread has started, some time
     * after construction.
     */
    public final Thread looperThread = new Thread(new SafeRunnable(() -> {
        Looper.prepare();
        if (Looper.myLooper() != null) {
            backgroundHandler = new SafeHandler(Looper.myLooper());
            Looper.loop();
        }
    }));

    public SafeHandler backgroundHandler;
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    public static volatile TaskExecutor instance;

    public static TaskExecutor getInstance() {
        if (instance == null) {
            synchronized (TaskExecutor.class) {
                if (instance == null) {
                    instance = new TaskExecutor();
                }
            }
        }
        return instance;
    }

    /**
     * Defaults are 10 core and 20 maximum pool threads, a one-second keep-alive and 10 scheduler
     * threads.
     */
    public TaskExecutor() {
        this(
                10,
                20,
                true,
                10
        );
    }

    /**
     * callSafely runs the task and releases its resources; an exception it rethrows is reported
     * here, and the callback then receives null.
     */
    public <R> void execute(ReleasableTask<R> task, ResultCallback<R> callback, ExecutionThread execution) {
        executor.execute(() -> {
            R result = null;
            try {
                result = callSafely(task, null);
            } catch (Exception | OutOfMemoryError e) {
                ExceptionReporter.INSTANCE.report(e,
                        "saved_exception", AdErrorType.SDK_EXCEPTION, "exception", null);
            }
            dispatchResult(callback, result, execution);
        });
    }

    /**
     * Runs the task in the background; a null task is skipped.
     */
    public <R> void execute(ReleasableTask<R> task) {
        if (task != null) {
            execute(task, null, ExecutionThread.BACKGROUND);
        }
    }

    public <R> void execute(ReleasableTask<R> task, ResultCallback<R> callback) {
        execute(task, callback, ExecutionThread.BACKGROUND);
    }

    /**
     * The task runs directly on the main thread. execution still decides where the callback goes,
     * so a MAIN callback is posted again and runs in a later main-loop turn.
     */
    public <R> void executeOnMainThread(ReleasableTask<R> task, ResultCallback<R> callback, ExecutionThread execution) {
        mainHandler.execute(() -> {
            R result = null;
            try {
                result = task.call();
            } catch (Exception | OutOfMemoryError e) {
                Logger.logException(e);
                ExceptionReporter.INSTANCE.report(e, "saved_exception", AdErrorType.SDK_EXCEPTION, "exception", null);
            } finally {
                task.releaseResources();
            }
            dispatchResult(callback, result, execution);
        });
    }

    /**
     * Runs the task and an optional callback inline on the current thread. Exceptions from either
     * are logged and rethrown, OutOfMemoryError is logged and turned into null, and
     * releaseResources runs in every case.
     */
    public static <R> R callSafely(ReleasableTask<R> task, ResultCallback<R> callback) throws Exception {
        R result = null;
        try {
            result = task.call();
            if (callback != null) {
                callback.onComplete(result);
            }
        } catch (Exception e) {
            Logger.logException(e);
            throw e;
        } catch (OutOfMemoryError e) {
            Logger.logException(e);
            return null;
        } finally {
            task.releaseResources();
        }
        return result;
    }

    /**
     * Each run schedules the next only after it finishes, so repeats are spaced by the delay plus
     * the run time and never overlap. A rejected schedule is logged and reported rather than
     * thrown.
     */
    public <R> void scheduleRepeating(
            ReleasableTask<R> task,
            ResultCallback<R> callback,
            long delay,
            TimeUnit timeUnit,
            boolean isRepeating,
            ExecutionThread execution
    ) {
        try {
            scheduler.schedule(() -> {
                R result = null;
                try {
                    result = task.call();
                } catch (Exception | OutOfMemoryError e) {
                    ExceptionReporter.INSTANCE.report(e,
                            "saved_exception", AdErrorType.SDK_EXCEPTION, "exception", null);
                    Logger.logException(e);
                }
                dispatchResult(callback, result, execution);
                if (isRepeating) {
                    scheduleRepeating(task, callback, delay, timeUnit, true, execution);
                }
            }, delay, timeUnit);
        } catch (Exception e) {
            Logger.logException(e);
            ExceptionReporter.INSTANCE.report(e, "saved_exception", AdErrorType.SDK_EXCEPTION, "exception", null);
        }
    }

    /**
     * One-shot delayed run that returns its future so the caller can cancel it; OutOfMemoryError
     * is only logged, not reported.
     */
    public <R> ScheduledFuture<?> schedule(
            ReleasableTask<R> task,
            ResultCallback<R> callback,
            long delay,
            TimeUnit timeUnit,
            ExecutionThread execution
    ) {
        return scheduler.schedule(() -> {
            R result = null;
            try {
                result = task.call();
            } catch (Exception e) {
                ExceptionReporter.INSTANCE.report(e,
                        "saved_exception", AdErrorType.SDK_EXCEPTION, "exception", null);
                Logger.logException(e);
            } catch (OutOfMemoryError e) {
                Logger.logException(e);
            }
            dispatchResult(callback, result, execution);
        }, delay, timeUnit);
    }

    /**
     * Sends the result to the callback on the requested thread; a null callback means
     * fire-and-forget.
     */
    public final <R> void dispatchResult(
            ResultCallback<R> callback,
            R result,
            ExecutionThread execution
    ) {
        if (callback == null) {
            return;
        }
        switch (execution) {
            case MAIN:
                mainHandler.execute(() -> callback.onComplete(result));
                break;
            case BACKGROUND:
                // If the looper thread hasn't created its handler yet, the callback runs on the
                // main thread and the fallback is reported together with init state and session
                // length.
                if (backgroundHandler == null) {
                    mainHandler.execute(() -> callback.onComplete(result));
                    ErrorReporter.report(AdErrorType.MAIN_THREAD, "Running on Main Thread. Is Init Done? " + AppHarbr.isInitialized() + " Session duration in seconds: " + SessionTracker.INSTANCE.getSessionDurationSeconds());
                } else {
                    backgroundHandler.execute(() -> callback.onComplete(result));
                }
                break;
        }
    }

    public void post(Runnable runnable) {
        mainHandler.execute(runnable);
    }

    public void postDelayed(Runnable runnable, long delay) {
        mainHandler.executeDelayed(runnable, delay);
    }


    /**
     * keepAlive maps to a 1-second or 0-second idle timeout. Because the LinkedBlockingQueue is
     * unbounded, ThreadPoolExecutor queues tasks once corePoolSize threads exist rather than
     * growing toward maximumPoolSize.
     */
    public TaskExecutor(
            int corePoolSize,
            int maximumPoolSize,
            boolean keepAlive,
            int scheduledPoolSize
    ) {
        executor = new ThreadPoolExecutor(
                corePoolSize,
                maximumPoolSize,
                keepAlive ? 1 : 0,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<>()
        );
        scheduler = Executors.newScheduledThreadPool(scheduledPoolSize);
        // Each instance starts its own looper thread, which is always new and unstarted at this
        // point.
        if (!looperThread.isAlive()) {
            looperThread.start();
        }
    }

}
