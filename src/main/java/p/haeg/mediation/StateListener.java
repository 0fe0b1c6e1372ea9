/*
 * Callback with a single notice, onStop, and nothing passed along.
 */
package p.haeg.mediation;

public interface StateListener {
    void onStop();
}
