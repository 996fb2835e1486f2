// Stand-in for the framework's formatter: pads a text with a fill char to a length counted in bytes of a charset.
package kd.ebg.egf.common.utils.string;

import java.io.UnsupportedEncodingException;

public class StringFormater {
    public static String formatLen(String str, int len, boolean fillLeft, char fill, String charset) throws UnsupportedEncodingException {
        StringBuilder padding = new StringBuilder();
        for (int i = str.getBytes(charset).length; i < len; i++) {
            padding.append(fill);
        }
        return fillLeft ? padding + str : str + padding;
    }
}
