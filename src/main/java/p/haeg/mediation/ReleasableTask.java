package p.haeg.mediation;

/**
 * A task that frees what it holds once it has run.
 */
public interface ReleasableTask<R> {
    R call() throws Exception;

    void releaseResources();
}
