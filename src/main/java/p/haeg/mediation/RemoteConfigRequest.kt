/*
 * Base for config-fetch requests built on AdLoadRequest. It adds a default callback kept in step
 * with the inherited callback, a failure logger that records app and SDK state, and a response
 * listener that maps network outcomes to callback results.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AppHarbr

internal abstract class RemoteConfigRequest<T> (
    params: AdEventData? = null,
    clazz: Class<T>? = null,
    callback: LoadCallback<T>? = null,
) : AdLoadRequest<T>(params, clazz, callback) {

    /**
     * Without a callback argument the default is a no-op lambda. The initializer bypasses the
     * setter, so the inherited callback keeps the constructor value, possibly null, until
     * defaultCallback is assigned.
     */
    var defaultCallback: LoadCallback<T>? =
        callback ?: LoadCallback { _, _, _ -> }
        set(value) {
            field = value
            this.callback = value
        }

    protected fun logConfigFailure(
        failureConfigName: String,
        configKeyExists: String,
        responseCode: Int,
        responseMessage: String,
    ) {
        // Logs only while retryCount is 0 or 1, which keeps later retries from repeating the same
        // report.
        if (retryCount > 1) {
            return
        }

        // configKeyExists names a storage flag telling whether this config was stored before. It
        // is read as false when the flag is absent.
        val hadExisting = LocalStorage.getInstance(AppHarbr.getContext()).getBoolean(configKeyExists, false)
        val foreground = ClassChecker.isAppForeground(AppHarbr.getContext(), ActivityProvider.getForegroundState())
        val initDone = AppHarbr.isInitialized()

        ConfigLogger.log(
            AdErrorType.CONFIG_FAILED,
            """
                $failureConfigName Failed, Already Have $failureConfigName? $hadExisting
                Is Application Foreground? $foreground
                Is Init Done? $initDone
                BL Timestamp: ${TimestampProvider.blTimestamps["bdTs"]}
                SDK Timestamp: ${TimestampProvider.sdkTimestamps["config_ts"]}
                with Code: $responseCode,
                message: $responseMessage
                """,
            requestInfo = requestInfo,
        )
    }

    protected fun createListener(): ResponseListener<T> {
        return object : ResponseListener<T> {
            override fun onSuccess(rawResponse: String, url: String, response: T) {
                // Uses the inherited callback. If it is null, the result is dropped.
                callback?.onResult(ResultStatus.SUCCESS, rawResponse, response)
            }

            override fun onFailure(url: String, code: Int, message: String) {
                // Every failure becomes FAILURE_AND_STOP with null raw text and result. The url,
                // code and message are not passed on.
                callback?.onResult(ResultStatus.FAILURE_AND_STOP, null, null)
            }
        }
    }
}
