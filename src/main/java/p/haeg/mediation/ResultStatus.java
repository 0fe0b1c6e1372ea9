/*
 * Outcome values: success, failure, and a failure that also carries stop.
 */
package p.haeg.mediation;

public enum ResultStatus {
    SUCCESS, FAILURE, FAILURE_AND_STOP
}
