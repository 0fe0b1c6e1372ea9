package p.haeg.mediation;

/**
 * What the report server answers.
 */
public class ServerResponse {
    public String status;
}
