/*
 * Single-method callback that is handed one string of text.
 */
package p.haeg.mediation;

public interface PageTitleListener {
    void onTextReceived(String text);
}
