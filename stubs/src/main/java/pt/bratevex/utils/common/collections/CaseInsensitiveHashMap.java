// Stand-in for the host framework: a map whose String keys ignore case.
package pt.bratevex.utils.common.collections;

import java.util.HashMap;
import java.util.Map;

public class CaseInsensitiveHashMap extends HashMap<String, Object> {

    private static final long serialVersionUID = 1L;

    private static Object key(Object key) {
        return key instanceof String ? ((String) key).toLowerCase() : key;
    }

    @Override
    public Object get(Object key) {
        return super.get(key(key));
    }

    @Override
    public boolean containsKey(Object key) {
        return super.containsKey(key(key));
    }

    @Override
    public Object put(String key, Object value) {
        return super.put((String) key(key), value);
    }

    @Override
    public void putAll(Map<? extends String, ? extends Object> map) {
        for (Map.Entry<? extends String, ? extends Object> entry : map.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public Object remove(Object key) {
        return super.remove(key(key));
    }
}
