package p.haeg.mediation;

/**
 * Runs a runnable, reporting what it throws instead of throwing it.
 */
public class SafeRunnable implements Runnable {
    public final Runnable runnable;

    public SafeRunnable(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        try {
            runnable.run();
        } catch (Exception | OutOfMemoryError e) {
            ExceptionReporter.INSTANCE.report(e, "saved_exception", AdErrorType.SDK_EXCEPTION, "exception", null);
        }
    }
}
