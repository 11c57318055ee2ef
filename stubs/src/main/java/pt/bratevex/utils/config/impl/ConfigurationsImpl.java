// Stand-in for the host framework: configuration points registered in memory, with their stored
// values. A configuration point is a class whose fields are its items; a field's initial value is
// the item's default. The general prefix is the system property "dif.generalPrefix" (default "DIF").
package pt.bratevex.utils.config.impl;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import pt.bratevex.utils.config.ConfigItem;
import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.config.IConfigurations;

public class ConfigurationsImpl implements IConfigurations {

    private final Map<String, Class<?>> configurationPoints = new HashMap<String, Class<?>>();

    private final Map<String, Class<?>> cache = new HashMap<String, Class<?>>();

    private final Map<String, Properties> storedValues = new HashMap<String, Properties>();

    public void registerConfigurationPoint(String configId, Class<?> configClass) {
        configurationPoints.put(configId, configClass);
    }

    public void writeConfiguration(String configId, String sectionId, Properties values) {
        storedValues.put(configId + "#" + sectionId, values);
    }

    @Override
    public String getGeneralPrefix() {
        return System.getProperty("dif.generalPrefix", "DIF");
    }

    @Override
    public void readConfigurationsPointsForPackage(String packageName) {
        for (Map.Entry<String, Class<?>> point : configurationPoints.entrySet()) {
            if (point.getValue().getName().startsWith(packageName + ".")) {
                cache.put(point.getKey(), point.getValue());
            }
        }
    }

    @Override
    public Map<String, Class<?>> getCacheConfigurationPoints() {
        return cache;
    }

    @Override
    public Properties readConfiguration(String configId, String sectionId) {
        Properties values = storedValues.get(configId + "#" + sectionId);
        return values == null ? new Properties() : values;
    }

    @Override
    public List<ConfigItem> getConfigItemsMap(Class<?> configClass) throws ConfigurationException {
        List<ConfigItem> items = new ArrayList<ConfigItem>();
        try {
            Object defaults = configClass.getDeclaredConstructor().newInstance();
            for (Field field : configClass.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    Object value = field.get(defaults);
                    items.add(new ConfigItem(field.getName(), value == null ? null : value.toString()));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new ConfigurationException(e);
        }
        return items;
    }
}
