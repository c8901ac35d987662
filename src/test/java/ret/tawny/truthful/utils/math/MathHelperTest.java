/*
 * Checks MathHelper's outlier count and coefficient of variation.
 */
package ret.tawny.truthful.utils.math;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

final class MathHelperTest {

    @Test
    void outliersLieBeyondTheIqrFencesAndCvIsDeviationOverMean() {
        // Quartiles 100 and 110 put the fences at 85 and 125.
        assertEquals(2, MathHelper.countOutliers(List.of(100L, 100L, 105L, 110L, 110L, 84L, 126L, 125L, 85L)));
        // Mean 100 and population deviation 50 give 0.5; a sample deviation would give about 0.71,
        // and an empty list gives 0.
        assertEquals(0.5, MathHelper.getGapCv(List.of(50L, 150L)), 1e-9);
        assertEquals(0.0, MathHelper.getGapCv(List.of()));
    }
}
