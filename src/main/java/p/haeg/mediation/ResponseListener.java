/*
 * Receives what ReportSender.perform got: a parsed body or a failure code.
 */
package p.haeg.mediation;

public interface ResponseListener<T> {
    void onSuccess(String rawResponse, String url, T response);

    void onFailure(String url, int code, String message);
}
