package p.haeg.mediation;

/**
 * A step of work for the TaskExecutor, with no result.
 */
public class AdTask implements ReleasableTask<Void> {
    public Runnable runnable;

    public AdTask(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public Void call() {
        runnable.run();
        return null;
    }

    @Override
    public void releaseResources() {
        runnable = null;
    }
}
