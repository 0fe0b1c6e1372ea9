/*
 * Holds one AdFormat; toString gives its name, or "null" when none was given.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.adformat.AdFormat;

/**
 * The format an ad unit serves.
 */
public class FormatDetails {
    public final AdFormat adFormat;

    public FormatDetails(AdFormat adFormat) {
        this.adFormat = adFormat;
    }

    @Override
    public String toString() {
        return String.valueOf(adFormat);
    }
}
