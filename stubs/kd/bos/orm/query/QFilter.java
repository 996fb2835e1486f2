// Stand-in for the platform's query filter: "field=?" terms joined by "and", with their values.
package kd.bos.orm.query;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final Map<String, Object> terms = new LinkedHashMap<>();

    public static QFilter of(String expression, Object... params) {
        QFilter filter = new QFilter();
        String[] parts = expression.split("(?i)\\s+and\\s+");
        for (int i = 0; i < parts.length; i++) {
            filter.terms.put(parts[i].replace("=?", "").trim(), params[i]);
        }
        return filter;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public boolean test(DynamicObject row) {
        return terms.entrySet().stream().allMatch(t -> String.valueOf(t.getValue()).equals(String.valueOf(row.get(t.getKey()))));
    }
}
