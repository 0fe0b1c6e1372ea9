/*
 * Two request methods, GET and POST, as plain enum values.
 */
package p.haeg.mediation;

public enum HttpMethod {
    GET, POST
}
