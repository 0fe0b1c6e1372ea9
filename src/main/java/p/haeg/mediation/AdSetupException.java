package p.haeg.mediation;

/**
 * An ad that the SDK cannot track as it was set up.
 */
public class AdSetupException extends Exception {
    public AdSetupException(String message) {
        super(message);
    }
}
