// Stand-in for note-common's global switches: stored properties of object "SYSTEM", with a default.
package kd.ebg.note.common.framework.properties;

import kd.ebg.egf.common.repository.properties.ObjectPropertiesRepository;

public enum SystemPropertyConfig {
    NOT_PAYMENT_ALLOW("not_payment_allow", "false");

    private final String key;
    private final String defaultValue;

    SystemPropertyConfig(String key, String defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public boolean getCurrentValueAsBoolean() {
        String value = ObjectPropertiesRepository.getInstance().getValue(key, "SYSTEM", "global");
        return Boolean.parseBoolean(value == null ? defaultValue : value);
    }
}
