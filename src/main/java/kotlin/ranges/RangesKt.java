/*
 * Forwards each range helper unchanged to the same-named static method of the superclass
 * RangesKt___RangesKt, so callers reach them through RangesKt.
 */
package kotlin.ranges;

public final class RangesKt extends RangesKt___RangesKt {
    /**
     * Clamps into the closed range: coerceIn(12, 0, 10) gives 10, and a minimum above the maximum
     * throws IllegalArgumentException.
     */
    public static float coerceIn(float value, float minimumValue, float maximumValue) {
        return RangesKt___RangesKt.coerceIn(value, minimumValue, maximumValue);
    }

    public static int coerceIn(int value, int minimumValue, int maximumValue) {
        return RangesKt___RangesKt.coerceIn(value, minimumValue, maximumValue);
    }

    public static int coerceAtLeast(int value, int minimumValue) {
        return RangesKt___RangesKt.coerceAtLeast(value, minimumValue);
    }

    public static long coerceAtLeast(long value, long minimumValue) {
        return RangesKt___RangesKt.coerceAtLeast(value, minimumValue);
    }

    public static int coerceAtMost(int value, int maximumValue) {
        return RangesKt___RangesKt.coerceAtMost(value, maximumValue);
    }

    public static long coerceAtMost(long value, long maximumValue) {
        return RangesKt___RangesKt.coerceAtMost(value, maximumValue);
    }

    /**
     * downTo(5, 1) yields 5, 4, 3, 2, 1, both ends included.
     */
    public static IntProgression downTo(int from, int to) {
        return RangesKt___RangesKt.downTo(from, to);
    }

    /**
     * A stepSize of zero or less throws IllegalArgumentException.
     */
    public static IntProgression step(IntProgression step, int stepSize) {
        return RangesKt___RangesKt.step(step, stepSize);
    }

    /**
     * The upper bound is excluded: until(0, 3) yields 0, 1, 2.
     */
    public static IntRange until(int from, int to) {
        return RangesKt___RangesKt.until(from, to);
    }
}
