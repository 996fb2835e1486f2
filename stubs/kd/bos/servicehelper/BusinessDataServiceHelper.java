// Stand-in for the platform's data service: tables of rows kept in memory.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    private static final Map<String, List<DynamicObject>> TABLES = new ConcurrentHashMap<>();

    public static synchronized DynamicObject loadSingle(String entityName, String selectFields, QFilter[] filters) {
        for (DynamicObject row : TABLES.getOrDefault(entityName, new ArrayList<>())) {
            boolean match = true;
            for (QFilter filter : filters) {
                match = match && filter.test(row);
            }
            if (match) {
                return row;
            }
        }
        return null;
    }

    public static synchronized void save(DynamicObject row) {
        TABLES.computeIfAbsent(row.getEntityName(), k -> new ArrayList<>()).add(row);
    }
}
