// Stand-in for the host framework: one item of a configuration point, with its default value.
package pt.bratevex.utils.config;

public class ConfigItem {

    private final String key;

    private final String defaultValue;

    public ConfigItem(String key, String defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public String getKey() {
        return key;
    }

    public String getDefaultValue() {
        return defaultValue;
    }
}
