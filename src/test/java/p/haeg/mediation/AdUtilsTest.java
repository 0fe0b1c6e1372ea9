/*
 * Checks three helpers in AdUtilsKt: isBase64, the standard deviation of a list of longs, and a
 * version comparison done part by part.
 */
package p.haeg.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class AdUtilsTest {
    @Test
    public void base64NeedsWholeQuadsAndPadding() {
        assertTrue(AdUtilsKt.isBase64("aGVsbG8="));
        assertFalse(AdUtilsKt.isBase64("aGVsbG8"));
        assertFalse(AdUtilsKt.isBase64("a$==aaaa"));
        assertFalse(AdUtilsKt.isBase64(null));
    }

    @Test
    public void standardDeviationOfSamples() {
        // The mean of these eight samples is 5 and the squared deviations sum to 32; 32 / 8 = 4,
        // whose root is 2, so the divisor is the count, not count - 1. An empty list gives 0
        // instead of failing.
        assertEquals(2, AdUtilsKt.standardDeviation(Arrays.asList(2L, 4L, 4L, 4L, 5L, 5L, 7L, 9L)));
        assertEquals(0, AdUtilsKt.standardDeviation(Collections.emptyList()));
    }

    @Test
    public void versionsComparePartByPartThenByLength() {
        assertEquals(0, AdUtilsKt.compareVersions("1.2.3", "1.2.3"));
        // Parts compare as numbers, so 10 beats 9. When every part matches, the longer version
        // ranks higher.
        assertEquals(1, AdUtilsKt.compareVersions("1.10", "1.9"));
        assertEquals(-1, AdUtilsKt.compareVersions("1.2", "1.2.0"));
        assertEquals(-1, AdUtilsKt.compareVersions("0.9.9", "1.0"));
        assertEquals(1, AdUtilsKt.compareVersions("1.3-beta", "1.2.9"));
    }
}
