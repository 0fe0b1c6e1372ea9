/*
 * A Handler that catches any Exception or OutOfMemoryError thrown while enqueueing, dispatching or
 * handling a message and reports it to ExceptionReporter instead of letting it propagate on the
 * looper thread.
 */
package p.haeg.mediation;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class SafeHandler extends Handler {

    public SafeHandler(ExecutionThread type) {
        // Any type other than MAIN takes the calling thread's looper; on a thread without one,
        // myLooper() returns null, which the Handler constructor does not accept.
        super(type == ExecutionThread.MAIN ? Looper.getMainLooper() : Looper.myLooper());
    }

    public SafeHandler(Looper looper) {
        super(looper);
    }

    public void execute(Runnable runnable) {
        post(runnable);
    }

    public void executeDelayed(Runnable runnable, long delay) {
        postDelayed(runnable, delay);
    }

    @Override
    public void dispatchMessage(Message msg) {
        try {
            // dispatchMessage runs both posted Runnables and handleMessage, so tasks from execute
            // and executeDelayed are covered here.
            super.dispatchMessage(msg);
        } catch (Exception | OutOfMemoryError e) {
            ExceptionReporter.INSTANCE.report(e, "saved_exception", AdErrorType.SDK_EXCEPTION, "exception", null);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            super.handleMessage(msg);
        } catch (Exception | OutOfMemoryError e) {
            ExceptionReporter.INSTANCE.report(e, "saved_exception", AdErrorType.SDK_EXCEPTION, "exception", null);
        }
    }

    @Override
    public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
        try {
            return super.sendMessageAtTime(msg, uptimeMillis);
        } catch (Exception | OutOfMemoryError e) {
            ExceptionReporter.INSTANCE.report(e, "saved_exception", AdErrorType.SDK_EXCEPTION, "exception", null);
        }
        // Returns false when enqueueing threw, the same value Handler uses for a message it could
        // not queue.
        return false;
    }
}
