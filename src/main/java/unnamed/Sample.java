package unnamed;

/**
 * SampleBuffer reads value divided by 10, and itemCount and upper as stored.
 */
class Sample {

    int value;

    int itemCount;

    int upper;

}
