/*
 * Stores up to 20000 Sample records in insertion order and keeps a running minimum and maximum of
 * their fields. The array is created on the first add, so indexed reads need an add first and an
 * index below getCount. A graph type of 3 selects upper and its extremes; any other type selects
 * value divided by 10.
 */
package unnamed;

public class SampleBuffer {

    private int start = 0;

    private int count = 0;

    private final int capacity;

    private final int maxInterval;

    private final int minInterval;

    private Sample[] samples;

    private final int offset;

    private int maxScaled;

    private int minScaled;

    private int maxScaled3;

    private int minScaled3;

    private int maxRaw;

    private int minRaw;

    private int maxRaw3;

    private int minRaw3;

    public SampleBuffer() {
        this.capacity = 20000;
        this.maxInterval = 2600;
        this.minInterval = 350;
        this.offset = 0;

        // The extremes start at the opposite int limits so the first add replaces them. Before any
        // add, getMax(3) returns Integer.MIN_VALUE and getMax of any other type returns that value
        // divided by 10.
        this.maxScaled = Integer.MIN_VALUE;
        this.minScaled = Integer.MAX_VALUE;

        this.maxScaled3 = Integer.MIN_VALUE;
        this.minScaled3 = Integer.MAX_VALUE;

        this.maxRaw = Integer.MIN_VALUE;
        this.minRaw = Integer.MAX_VALUE;

        this.maxRaw3 = Integer.MIN_VALUE;
        this.minRaw3 = Integer.MAX_VALUE;
    }

    /**
     * Appends one sample (at most capacity in all). value and upper feed the scaled extremes
     * (plain and type 3), itemCount feeds the raw ones.
     */
    public void add(int value, int itemCount, int upper) {
        if (samples == null) {
            samples = new Sample[capacity];
        }
        Sample sample = new Sample();
        sample.value = value;
        sample.itemCount = itemCount;
        sample.upper = upper;
        // A 20001st add indexes past the array and throws ArrayIndexOutOfBoundsException.
        samples[count++] = sample;
        maxScaled = Math.max(maxScaled, value);
        minScaled = Math.min(minScaled, value);
        maxScaled3 = Math.max(maxScaled3, upper);
        minScaled3 = Math.min(minScaled3, upper);
        // Both raw pairs track itemCount, so getMaxRaw and getMinRaw return the same for every
        // graph type.
        maxRaw = maxRaw3 = Math.max(maxRaw, itemCount);
        minRaw = minRaw3 = Math.min(minRaw, itemCount);
    }

    public int getCount() {
        return count;
    }

    public int getScaledValue(int i) {
        // Integer division truncates toward zero: 127 gives 12 and -127 gives -12.
        return samples[i].value / 10;
    }

    public int getValueOfType(int idx, int graphType) {
        final int value;
        if (graphType == 3) {
            value = getUpper(idx);
        } else {
            value = getScaledValue(idx);
        }
        return value;
    }

    public int getItemCount(int idx) {
        return samples[idx].itemCount;
    }

    public int getUpper(int idx) {
        return samples[idx].upper;
    }

    public int getMax(int graphType) {
        final int value;
        if (graphType == 3) {
            value = maxScaled3;
        } else {
            // Dividing the stored maximum gives the same result as taking the maximum of the
            // divided values, because truncating division by 10 never reverses order.
            value = maxScaled / 10;
        }
        return value;
    }

    public int getMin(int graphType) {
        final int value;
        if (graphType == 3) {
            value = minScaled3;
        } else {
            value = minScaled / 10;
        }
        return value;
    }

    public int getMaxRaw(int graphType) {
        final int value;
        if (graphType == 3) {
            value = maxRaw3;
        } else {
            value = maxRaw;
        }
        return value;
    }

    public int getMinRaw(int graphType) {
        final int value;
        if (graphType == 3) {
            value = minRaw3;
        } else {
            value = minRaw;
        }
        return value;
    }
}
