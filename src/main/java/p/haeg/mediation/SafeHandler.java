package p.haeg.mediation;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class SafeHandler extends Handler {

    public SafeHandler(ThreadType type) {
        super(type == ThreadType.MAIN ? Looper.getMainLooper() : Looper.myLooper());
    }

    @Override
    public void dispatchMessage(Message msg) {
        try {
            super.dispatchMessage(msg);
        } catch (Exception | OutOfMemoryError e) {
            ExceptionReporter.INSTANCE.report(e, "saved_exception", ErrorCategory.SDK_EXCEPTION, "exception", null);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            super.handleMessage(msg);
        } catch (Exception | OutOfMemoryError e) {
            ExceptionReporter.INSTANCE.report(e, "saved_exception", ErrorCategory.SDK_EXCEPTION, "exception", null);
        }
    }

    @Override
    public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
        try {
            return super.sendMessageAtTime(msg, uptimeMillis);
        } catch (Exception | OutOfMemoryError e) {
            ExceptionReporter.INSTANCE.report(e, "saved_exception", ErrorCategory.SDK_EXCEPTION, "exception", null);
        }
        return false;
    }
}
