// Stand-in for the host framework: renders a FreeMarker template, given as text or by its path
// (read through TemplateUtils), with the given data.
package pt.bratevex.dif.presentation.documents;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;
import freemarker.template.TemplateExceptionHandler;
import pt.bratevex.dif.utils.templates.TemplateUtils;

public class DocumentResponseTemplateEngineImpl {

    private static final Configuration CONFIGURATION = new Configuration(Configuration.VERSION_2_3_32);

    static {
        CONFIGURATION.setTemplateExceptionHandler(TemplateExceptionHandler.RETHROW_HANDLER);
        CONFIGURATION.setLogTemplateExceptions(false);
    }

    private final Template template;

    private final Map<String, Object> data;

    public DocumentResponseTemplateEngineImpl(String name, String templateContent, Map<String, Object> data) throws IOException {
        this.template = new Template(name, new StringReader(templateContent), CONFIGURATION);
        this.data = data;
    }

    public DocumentResponseTemplateEngineImpl(String templateURL, Map<String, Object> data) throws IOException {
        this(templateURL, read(templateURL), data);
    }

    private static String read(String templateURL) throws IOException {
        try (InputStream stream = TemplateUtils.getTemplateStream(templateURL)) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public String getResultAsString() throws IOException, TemplateException {
        StringWriter result = new StringWriter();
        template.process(data, result);
        return result.toString();
    }
}
