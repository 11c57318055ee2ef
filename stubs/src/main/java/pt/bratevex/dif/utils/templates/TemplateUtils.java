// Stand-in for the host framework: opens a template by path, from the class path or else from a
// file.
package pt.bratevex.dif.utils.templates;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class TemplateUtils {

    public static InputStream getTemplateStream(String templatePath) throws FileNotFoundException {
        InputStream stream = Thread.currentThread().getContextClassLoader().getResourceAsStream(templatePath);
        return stream != null ? stream : new FileInputStream(templatePath);
    }
}
