/*
 * Receives a single result of type R once it is ready.
 */
package p.haeg.mediation;

public interface ResultCallback<R> {
    void onComplete(R result);
}
