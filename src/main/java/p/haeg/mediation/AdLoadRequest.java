/*
 * Base for a typed network load that carries its event data, a callback and a retry counter.
 * Subclasses decide caching and build the NetworkRequest, which is kept in loader so that cancel
 * can stop it.
 */
package p.haeg.mediation;

import java.util.UUID;

public abstract class AdLoadRequest<T> {
    public final AdEventData requestInfo;
    private final int MAX_RETRIES = 3;
    public LoadCallback<T> callback;
    public NetworkRequest<T> loader;
    public int retryCount = 0;
    public volatile UUID requestId = UUID.randomUUID();
    public Class<T> responseType;

    public AdLoadRequest(AdEventData requestInfo, Class<T> responseType, LoadCallback<T> callback) {
        this.requestInfo = requestInfo;
        this.callback = callback;
        this.responseType = responseType;
    }

    public UUID getRequestId() {
        return requestId;
    }

    public abstract boolean shouldCache();

    public abstract NetworkRequest<T> createRequest();

    public abstract Class<T> getDataClass();

    public void incrementRetry() {
        retryCount++;
    }

    /**
     * With MAX_RETRIES at 3, retries are allowed while retryCount is 0, 1 or 2.
     */
    public boolean canRetry() {
        return retryCount < MAX_RETRIES;
    }

    public void releaseInfo() {
        if (requestInfo != null) {
            requestInfo.release();
        }
    }

    public void cancel() {
        if (loader != null) {
            loader.cancel();
        }
        // Clearing the callback means a response that arrives after cancellation has no callback
        // on this request to reach.
        callback = null;
    }

    public boolean isFirstOrSecondAttempt() {
        return retryCount <= 1;
    }

    public boolean hasRetried() {
        return retryCount > 0;
    }
}
