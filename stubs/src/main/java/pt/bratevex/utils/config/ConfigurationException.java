// Stand-in for the host framework: a failure reading configurations.
package pt.bratevex.utils.config;

public class ConfigurationException extends Exception {

    private static final long serialVersionUID = 1L;

    public ConfigurationException(Throwable cause) {
        super(cause);
    }
}
