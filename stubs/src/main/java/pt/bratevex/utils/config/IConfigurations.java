// Stand-in for the host framework: the configuration service of the utility library.
package pt.bratevex.utils.config;

import java.util.List;
import java.util.Map;
import java.util.Properties;

public interface IConfigurations {

    /** The application's general prefix, which scopes its stored templates. */
    public String getGeneralPrefix();

    /** Loads into the cache the configuration points whose class lies in the given package. */
    public void readConfigurationsPointsForPackage(String packageName) throws ConfigurationException;

    /** Configuration point id to its class, as loaded by readConfigurationsPointsForPackage. */
    public Map<String, Class<?>> getCacheConfigurationPoints() throws ConfigurationException;

    /** The stored values of a configuration point's section, empty when none were stored. */
    public Properties readConfiguration(String configId, String sectionId) throws ConfigurationException;

    /** The items of a configuration point class, one per field, with the field's initial value as default. */
    public List<ConfigItem> getConfigItemsMap(Class<?> configClass) throws ConfigurationException;
}
