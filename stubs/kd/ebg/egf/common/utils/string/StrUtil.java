// Stand-in for the framework's string helper.
package kd.ebg.egf.common.utils.string;

public class StrUtil {
    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isNotBlank(String str) {
        return str != null && !str.trim().isEmpty();
    }
}
