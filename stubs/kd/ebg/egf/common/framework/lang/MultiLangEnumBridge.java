// Stand-in for the framework's multi-language label of an enum constant.
package kd.ebg.egf.common.framework.lang;

public class MultiLangEnumBridge {
    private final String text;
    private final String key;
    private final String app;

    public MultiLangEnumBridge(String text, String key, String app) {
        this.text = text;
        this.key = key;
        this.app = app;
    }
}
