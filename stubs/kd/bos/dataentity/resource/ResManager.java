// Stand-in for the platform's resource manager: answers the default text of a key, formatted with its arguments.
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String key, String app, Object... args) {
        return args == null || args.length == 0 ? text : String.format(text, args);
    }
}
