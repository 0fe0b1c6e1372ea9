package p.haeg.mediation

/**
 * Reports a failure of a config request, with the impression it was made for.
 */
object ConfigLogger {
    fun log(type: AdErrorType, message: String, requestInfo: AdEventData?) {
        ErrorReporter.report(type, message.trimIndent() + (requestInfo?.let { "\nImpression: ${it.impressionUuid}" } ?: ""))
    }
}
