package unnamed;

/**
 * SampleBuffer reads value divided by 10, and lower and upper as stored.
 */
class Sample {

    int value;

    int lower;

    int upper;

}
