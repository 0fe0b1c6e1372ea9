/*
 * Result of a save: inserted, updated, or failed with an error.
 */
package p.haeg.mediation;

public enum SaveStatus {
    INSERTED,
    UPDATED,
    ERROR;

    SaveStatus() {}

    public static SaveStatus[] all() {
        return new SaveStatus[]{INSERTED, UPDATED, ERROR};
    }
}
