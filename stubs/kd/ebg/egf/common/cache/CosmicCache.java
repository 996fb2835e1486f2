// Stand-in for the framework's cache: string values that expire after the seconds they were put with.
package kd.ebg.egf.common.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CosmicCache {
    public static final CosmicCache cosmicCache = new CosmicCache();
    private final Map<String, Object[]> values = new ConcurrentHashMap<>();

    public static String get(String key) {
        Object[] entry = cosmicCache.values.get(key);
        if (entry == null || (Long) entry[1] < System.currentTimeMillis()) {
            cosmicCache.values.remove(key);
            return null;
        }
        return (String) entry[0];
    }

    public void put(String key, String value, int seconds) {
        values.put(key, new Object[]{value, System.currentTimeMillis() + seconds * 1000L});
    }
}
