// Stand-in for the framework's file helper.
package kd.ebg.egf.common.utils.file;

import java.io.File;

public class FileCommonUtils {
    public static File getFileByPath(String path) {
        return new File(path);
    }
}
