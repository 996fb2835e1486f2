// Stand-in for the framework's low-code object mapper: each object's fields, its superclasses' included, as text.
package kd.ebg.egf.common.codeless;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.ebg.egf.common.codeless.ParserUtil.ParserToMapUtil;

public class ObjectToMapUtilT {
    private static final ObjectToMapUtilT INSTANCE = new ObjectToMapUtilT();

    public static ObjectToMapUtilT getInstance() {
        return INSTANCE;
    }

    public List<Map<String, String>> getMapListCommon(List<?> objects, String dateFormater) {
        return objects.stream().map(o -> {
            List<Field> fields = new ArrayList<>();
            for (Class<?> c = o.getClass(); c != Object.class; c = c.getSuperclass()) {
                fields.addAll(0, Arrays.asList(c.getDeclaredFields()));
            }
            return ParserToMapUtil.getCommonMap(fields.toArray(new Field[0]), dateFormater, o);
        }).collect(Collectors.toList());
    }
}
