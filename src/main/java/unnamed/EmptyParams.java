/*
 * Declares a class with no members of its own that implements ap.
 */
package unnamed;

import com.google.android.gms.internal.ap;

public class EmptyParams implements ap {
}
