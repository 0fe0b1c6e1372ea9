package p.haeg.mediation;

import java.lang.ref.WeakReference;

/**
 * Reads a creative's data out of a network's ad object (collectData) with the paths of the remote
 * config, which updateConfig loads again.
 */
public interface AdDataSource<T> {
    T getData();

    void collectData(WeakReference<T> adRef);

    void updateConfig();

    /**
     * The creative id that was read, if the source reads one.
     */
    default String getCreativeId() {
        return null;
    }
}
