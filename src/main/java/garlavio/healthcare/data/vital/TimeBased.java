package garlavio.healthcare.data.vital;

import garlavio.healthcare.data.base.Embeddable;

/**
 * Base of the values that a segment records over time (GPS, humidity, pressure, temperature).
 */
public class TimeBased extends Embeddable {

}
