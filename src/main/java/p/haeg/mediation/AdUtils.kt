/*
 * Shared helpers: a coroutine exception handler that drops errors, a Base64 shape check, a
 * standard deviation, a CookieManager availability probe, a dotted-version comparison and a
 * store-page URL builder.
 */
package p.haeg.mediation

import android.webkit.CookieManager
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.math.min
import kotlin.math.sqrt

/**
 * Discards every exception it receives, so coroutines using it fail without rethrowing or logging.
 */
val exceptionHandler: CoroutineExceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
    CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) = Unit
}


/**
 * Checks only the shape of padded Base64, not what it decodes to; null, or any length that is not
 * a multiple of four, gives false.
 */
fun isBase64(data: String?): Boolean {
    return data?.let {
        it.length % 4 == 0 && it.matches(Regex("^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$"))
    } == true
}

fun wrapInList(strData: String): List<String> {
    return listOf(strData)
}

/**
 * Population deviation (dividing by n), truncated toward zero: for [2, 4] the mean is 3 and the
 * squared deviations are 1 and 1, so the result is 1.
 */
fun standardDeviation(listOfNumbers: List<Long>): Long {
    if (listOfNumbers.isEmpty()) return 0
    val average = listOfNumbers.sum().toDouble() / listOfNumbers.size
    val standardDeviation =
        sqrt(listOfNumbers.map { it - average }.map { it * it }.average())
    return standardDeviation.toLong()
}

fun isCookieManagerAvailable(): Boolean {
    // Any throw from getInstance counts as unavailable.
    return runCatching {
        CookieManager.getInstance()
    }.isSuccess
}

/**
 * Returns 1, -1 or 0. Each part is compared by its leading digits only, and a part with none
 * counts as 0, so "1.2a" equals "1.2". When the shared parts match, the version with more parts is
 * greater: "1.2" against "1.2.0" gives -1.
 */
fun compareVersions(firstVersion: String, secondVersion: String): Int =
    when {
        firstVersion == secondVersion -> 0
        else -> {
            val firstParts = firstVersion.split(".")
            val secondParts = secondVersion.split(".")
            val smallestLength = min(firstParts.size, secondParts.size)

            for (i in 0 until smallestLength) {
                val firstPart = firstParts[i].takeWhile(Char::isDigit).toIntOrNull() ?: 0
                val secondPart = secondParts[i].takeWhile(Char::isDigit).toIntOrNull() ?: 0

                when {
                    firstPart > secondPart -> return 1
                    firstPart < secondPart -> return -1
                }
            }

            // Compare the lengths if the parts are the same up to the smallest length
            when {
                firstParts.size > secondParts.size -> 1
                firstParts.size < secondParts.size -> -1
                else -> 0
            }
        }
    }

/**
 * The id is inserted as given, so a null id appears as the text "null".
 */
fun getPlayStoreUrl(applicationId: String?): String {
    return "https://play.google.com/store/apps/details?id=$applicationId"
}
