/*
 * Lists the sixteen error categories passed to ErrorReporter.report, such as DEBUG and
 * FILE_CORRUPTED in LocalStorage.
 */
package p.haeg.mediation;

public enum AdErrorType {
    SDK_CRASH,
    APP_CRASH,
    SDK_EXCEPTION,
    DEBUG,
    PIMP,
    UNSUPPORTED_SDK,
    WEBVIEW_MISSING,
    SDK_ANR,
    APP_ANR,
    LIFECYCLE,
    AD_NETWORK_NOT_SUPPORTED,
    MISSING_AD_LISTENER,
    FILE_CORRUPTED,
    CONFIG_FAILED,
    REQUEST_FAILED,
    MAIN_THREAD,
    ;

    /**
     * Builds a new array on each call with the same sixteen constants in declaration order; a
     * constant added above must also be added here, or getAll leaves it out.
     */
    public static AdErrorType[] getAll(){
        return new AdErrorType[]{
                SDK_CRASH,
                APP_CRASH,
                SDK_EXCEPTION,
                DEBUG,
                PIMP,
                UNSUPPORTED_SDK,
                WEBVIEW_MISSING,
                SDK_ANR,
                APP_ANR,
                LIFECYCLE,
                AD_NETWORK_NOT_SUPPORTED,
                MISSING_AD_LISTENER,
                FILE_CORRUPTED,
                CONFIG_FAILED,
                REQUEST_FAILED,
                MAIN_THREAD
        };
    }
}
