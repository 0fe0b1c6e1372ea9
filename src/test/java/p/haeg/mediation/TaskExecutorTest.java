/*
 * Checks that TaskExecutor runs a task body off the main thread and delivers its result on the
 * thread named by ExecutionThread. Also checks that a failing task gives a null result plus an
 * SDK_EXCEPTION report, that delayed and repeating schedules fire, and that SafeHandler keeps
 * running later posts after one throws. setUp clears the static singleton so each test works on a
 * fresh executor. Waiting goes through await, which drains the paused Robolectric main looper so
 * that callbacks posted to the main thread actually run.
 */
package p.haeg.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TaskExecutorTest {
    private TaskExecutor executor;

    @Before
    public void setUp() {
        // instance is the cached singleton. Nulling it makes getInstance build a new executor, so
        // work scheduled by an earlier test does not carry over.
        TaskExecutor.instance = null;
        executor = TaskExecutor.getInstance();
        ShadowLog.clear();
    }

    /**
     * Wraps a Callable as a ReleasableTask and counts releaseResources calls in released, letting
     * a test check how often the executor released the task.
     */
    static <R> ReleasableTask<R> task(java.util.concurrent.Callable<R> body, AtomicInteger released) {
        return new ReleasableTask<R>() {
            @Override
            public R call() throws Exception {
                return body.call();
            }

            @Override
            public void releaseResources() {
                released.incrementAndGet();
            }
        };
    }

    /**
     * Under Robolectric the main looper only runs posted work when idled. Each round idles it,
     * then waits 10 ms for worker threads, for up to 500 rounds (about 5 seconds).
     */
    static void await(CountDownLatch latch) throws InterruptedException {
        for (int i = 0; i < 500 && latch.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            latch.await(10, TimeUnit.MILLISECONDS);
        }
        assertEquals(0, latch.getCount());
    }

    @Test
    public void backgroundTaskHandsItsResultToTheMainThread() throws Exception {
        AtomicInteger released = new AtomicInteger();
        AtomicReference<Thread> resultThread = new AtomicReference<>();
        AtomicReference<String> result = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        // The body reports the thread it ran on: "worker" proves it ran off the main thread, while
        // the callback is expected on the main thread.
        executor.execute(task(() -> Thread.currentThread() == Looper.getMainLooper().getThread() ? "main" : "worker", released),
                r -> {
                    result.set(r);
                    resultThread.set(Thread.currentThread());
                    done.countDown();
                }, ExecutionThread.MAIN);
        await(done);
        assertEquals("worker", result.get());
        assertSame(Looper.getMainLooper().getThread(), resultThread.get());
        // After one run and delivery, the task's resources are released exactly once.
        assertEquals(1, released.get());
    }

    @Test
    public void failingTaskIsReportedAndGivesNull() throws Exception {
        // Starting at "unset" makes assertNull prove the callback actually ran and was handed
        // null.
        AtomicReference<Object> result = new AtomicReference<>("unset");
        CountDownLatch done = new CountDownLatch(1);
        executor.execute(task(() -> {
            throw new IllegalStateException("boom");
        }, new AtomicInteger()), r -> {
            result.set(r);
            done.countDown();
        }, ExecutionThread.BACKGROUND);
        await(done);
        assertNull(result.get());
        assertTrue(LocalStorageTest.reported(AdErrorType.SDK_EXCEPTION));
    }

    @Test
    public void delayedAndRepeatingTasks() throws Exception {
        CountDownLatch delayed = new CountDownLatch(1);
        // The 20 ms delay elapses while await idles the looper, which lets the delayed main-thread
        // delivery run.
        executor.schedule(task(() -> "late", new AtomicInteger()), r -> delayed.countDown(), 20, TimeUnit.MILLISECONDS, ExecutionThread.MAIN);
        await(delayed);

        CountDownLatch repeats = new CountDownLatch(3);
        AtomicInteger runs = new AtomicInteger();
        AtomicInteger offMain = new AtomicInteger();
        // Repeats every 5 ms. offMain counts deliveries that reach the callback off the main
        // thread and must stay 0. runs is only checked as at least 3, since the body can run more
        // often than the three deliveries awaited.
        executor.scheduleRepeating(task(runs::incrementAndGet, new AtomicInteger()), r -> {
            if (Thread.currentThread() != Looper.getMainLooper().getThread()) offMain.incrementAndGet();
            repeats.countDown();
        }, 5, TimeUnit.MILLISECONDS, true, ExecutionThread.MAIN);
        await(repeats);
        assertTrue(runs.get() >= 3);
        assertEquals(0, offMain.get());
    }

    @Test
    public void mainThreadTaskAndHandlerReportInsteadOfThrowing() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // Even though the body throws on the main thread, the result callback must still be
        // reached, and the exception is reported instead of propagating.
        executor.executeOnMainThread(task(() -> {
            throw new IllegalArgumentException("main");
        }, new AtomicInteger()), r -> done.countDown(), ExecutionThread.MAIN);
        await(done);
        assertTrue(LocalStorageTest.reported(AdErrorType.SDK_EXCEPTION));

        ShadowLog.clear();
        AtomicInteger after = new AtomicInteger();
        SafeHandler handler = new SafeHandler(ExecutionThread.MAIN);
        // The throwing runnable must not stop the handler: the delayed increment below still has
        // to run, and the exception is reported.
        handler.execute(() -> {
            throw new IllegalStateException("handler");
        });
        handler.executeDelayed(after::incrementAndGet, 10);
        // Advancing the main looper clock by 20 ms moves past the 10 ms delay, so the delayed
        // runnable runs exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
        assertEquals(1, after.get());
        assertTrue(LocalStorageTest.reported(AdErrorType.SDK_EXCEPTION));
    }
}
