/*
 * Statistics over long samples: an outlier count using fences around linearly interpolated
 * quartiles, and a coefficient of variation. countOutliers sorts a copy, so the caller's list
 * keeps its order.
 */
package ret.tawny.truthful.utils.math;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Statistics over samples, used by the timing checks. */
public final class MathHelper {

    private static final double IQR_FENCE = 1.5;

    private MathHelper() {}

    /** How many values lie outside the 1.5 x IQR fences below the first and above the third quartile. */
    public static int countOutliers(List<Long> values) {
        List<Long> sorted = new ArrayList<>(values);
        Collections.sort(sorted);
        double q1 = quantile(sorted, 0.25);
        double q3 = quantile(sorted, 0.75);
        // For example, 10, 20, 30, 40 and 50 give quartiles 20 and 40 and fences -10 and 70, so
        // none of them is outside.
        double low = q1 - IQR_FENCE * (q3 - q1);
        double high = q3 + IQR_FENCE * (q3 - q1);
        int outliers = 0;
        for (long value : sorted) {
            // The comparisons are strict, so a value exactly on a fence is not an outlier.
            if (value < low || value > high) {
                outliers++;
            }
        }
        return outliers;
    }

    /** Coefficient of variation: population standard deviation divided by the mean; 0 when empty. */
    public static double getGapCv(List<Long> values) {
        if (values.isEmpty()) {
            return 0.0;
        }
        double mean = 0.0;
        for (long value : values) {
            mean += value;
        }
        mean /= values.size();
        double variance = 0.0;
        for (long value : values) {
            variance += (value - mean) * (value - mean);
        }
        // For example, 100 and 120 give a mean of 110, a variance of 100, a deviation of 10 and a
        // result of about 0.091.
        return Math.sqrt(variance / values.size()) / mean;
    }

    /** Quantile of sorted values, interpolated linearly between the two nearest ranks. */
    private static double quantile(List<Long> sorted, double fraction) {
        // Needs a non-empty list; a single value comes back for every fraction. For example,
        // fraction 0.25 over four values gives rank 0.75, three quarters of the way from the first
        // value to the second.
        double rank = fraction * (sorted.size() - 1);
        int below = (int) Math.floor(rank);
        int above = (int) Math.ceil(rank);
        return sorted.get(below) + (rank - below) * (sorted.get(above) - sorted.get(below));
    }
}
