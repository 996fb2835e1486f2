// Stand-in for the framework's low-code field mapper: an object's fields as text, dates by the given pattern.
package kd.ebg.egf.common.codeless.ParserUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class ParserToMapUtil {
    public static Map<String, String> getCommonMap(Field[] fields, String dateFormater, Object object) {
        Map<String, String> map = new LinkedHashMap<>();
        for (Field field : fields) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            field.setAccessible(true);
            Object value;
            try {
                value = field.get(object);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            if (value instanceof Date) {
                value = new SimpleDateFormat(dateFormater).format(value);
            } else if (value instanceof TemporalAccessor) {
                value = DateTimeFormatter.ofPattern(dateFormater).format((TemporalAccessor) value);
            } else if (value instanceof BigDecimal) {
                value = ((BigDecimal) value).toPlainString();
            }
            if (value != null) {
                map.put(field.getName(), value.toString());
            }
        }
        return map;
    }
}
