package p.haeg.mediation

/**
 * Reports an exception that the SDK caught, with its stack trace.
 */
object ExceptionReporter {
    fun report(e: Throwable, tag: String, category: AdErrorType, key: String, extra: String?) {
        ErrorReporter.report(category, "$tag/$key: ${SdkUtils.getStackTrace(e)}${extra?.let { "\n$it" } ?: ""}")
    }
}
