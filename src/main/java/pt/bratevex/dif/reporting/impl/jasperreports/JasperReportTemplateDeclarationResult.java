/*
 * Pairs a JasperReportTemplate with a flag that is true when declareApplicationTemplate inserted
 * it as a new record and false when it was already stored.
 */
package pt.bratevex.dif.reporting.impl.jasperreports;

import pt.bratevex.dif.dem.managers.impl.model.data.JasperReportTemplate;

public class JasperReportTemplateDeclarationResult {

    private JasperReportTemplate template;

    private boolean newRecord = false;

    public JasperReportTemplateDeclarationResult(JasperReportTemplate template, boolean newRecord) {
        this.template = template;
        this.newRecord = newRecord;
    }

    public JasperReportTemplate getTemplate() {
        return template;
    }

    public boolean isNewRecord() {
        return newRecord;
    }

}
