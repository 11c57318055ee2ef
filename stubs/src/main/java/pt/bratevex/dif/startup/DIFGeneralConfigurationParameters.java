// Stand-in for the host framework: general settings. The default language is the system property
// "dif.defaultLanguage" (default "PT").
package pt.bratevex.dif.startup;

public class DIFGeneralConfigurationParameters {

    private static final DIFGeneralConfigurationParameters instance = new DIFGeneralConfigurationParameters();

    public static DIFGeneralConfigurationParameters getInstance() {
        return instance;
    }

    public String getDefaultLanguage() {
        return System.getProperty("dif.defaultLanguage", "PT");
    }
}
