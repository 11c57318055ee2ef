package pt.bratevex.dif.reporting.impl.jasperreports;

/**
 * What an application declares of one of its report templates: its business id, title,
 * description and the path of its .jrxml.
 */
public class JasperReportTemplateDefinition {

    private String businessId;

    private String title;

    private String description;

    private String templatePath;

    public JasperReportTemplateDefinition(String businessId, String title, String description, String templatePath) {
        this.businessId = businessId;
        this.title = title;
        this.description = description;
        this.templatePath = templatePath;
    }

    public String getBusinessId() {
        return businessId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getTemplatePath() {
        return templatePath;
    }
}
