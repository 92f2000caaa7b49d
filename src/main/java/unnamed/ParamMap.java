/*
 * Wraps a string map that starts empty and is filled through the package-visible entries field.
 * prefixKeys returns a copy with a prefix on each key and leaves entries as it is, and toString
 * hands entries to f.a.
 */
package unnamed;

import com.google.android.gms.measurement.f;

import java.util.HashMap;
import java.util.Map;

public class ParamMap {

    Map<String, String> entries;

    public ParamMap() {
        entries = new HashMap<>();
    }

    public Map<String, String> prefixKeys(String prefix) {
        Map<String, String> map = new HashMap<>();
        for (Map.Entry<String, String> entry : entries.entrySet()) {
            map.put(prefix + entry.getKey(), entry.getValue());
        }
        return map;
    }

    @Override
    public String toString() {
        return f.a( entries );
    }
}
