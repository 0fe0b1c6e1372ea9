/*
 * Receives a load's status, a message, and the typed data, which failure paths may pass as null.
 */
package p.haeg.mediation;

public interface LoadCallback<T> {

    void onResult(ResultStatus result, String message, T data);

}
