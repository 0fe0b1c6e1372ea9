/*
 * Two values, MAIN and BACKGROUND, naming where work runs.
 */
package p.haeg.mediation;

public enum ExecutionThread {
    MAIN, BACKGROUND
}
