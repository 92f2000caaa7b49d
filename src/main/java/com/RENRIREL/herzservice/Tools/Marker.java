/*
 * Declares an empty interface with no methods, usable as a type tag.
 */
package com.RENRIREL.herzservice.Tools;

public interface Marker {
}
