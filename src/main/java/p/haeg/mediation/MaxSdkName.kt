/*
 * Ties the MAX value to its lowercase SDK name "max".
 */
package p.haeg.mediation

enum class MaxSdkName(val sdkName: String) {
    MAX("max")
}
