// Stand-in for the host framework: string helpers of the utility library.
package pt.bratevex.utils.common;

public class StringUtils {

    public static String nvl(String value, String defaultValue) {
        return value == null ? defaultValue : value;
    }

    public static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    public static boolean isNotBlank(String value) {
        return !isBlank(value);
    }

    public static boolean isNotEmpty(String value) {
        return value != null && !value.isEmpty();
    }

    /**
     * "studentNumber" gives "Student number".
     */
    public static String camelCaseToString(String value) {
        String words = value.replaceAll("([a-z0-9])([A-Z])", "$1 $2").toLowerCase();
        return words.isEmpty() ? words : Character.toUpperCase(words.charAt(0)) + words.substring(1);
    }
}
