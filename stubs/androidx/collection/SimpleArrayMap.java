/* Stand-in for AndroidX Collection's SimpleArrayMap: the get/put/remove that AnimationHandler uses. */
package androidx.collection;

import java.util.HashMap;

public class SimpleArrayMap {

    private final HashMap<Object, Object> map = new HashMap<>();

    public Object get(Object key) {
        return map.get(key);
    }

    public Object put(Object key, Object value) {
        return map.put(key, value);
    }

    public Object remove(Object key) {
        return map.remove(key);
    }
}
