// Stand-in for the host framework: a parameter of a JasperReports template, as detected in the
// report and then edited.
package pt.bratevex.dif.dem.managers.impl.model.data;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import pt.bratevex.dif.model.dataset.DataSet;
import pt.bratevex.dif.model.dataset.FKPath;

@Entity
public class JasperReportTemplateParam {

    @Id
    @GeneratedValue
    private Long id;

    private String parameterId;

    private String parameterName;

    private Long parameterOptionsType;

    private boolean isEnabled;

    @ManyToOne
    private JasperReportTemplate jasperReportTemplate;

    public static FKPath FK() {
        return new FKPath(null);
    }


    public static DataSet<JasperReportTemplateParam> getDataSetInstance() {
        return new DataSet<JasperReportTemplateParam>(JasperReportTemplateParam.class);
    }

    public Long getId() {
        return id;
    }

    public String getParameterId() {
        return parameterId;
    }

    public void setParameterId(String parameterId) {
        this.parameterId = parameterId;
    }

    public String getParameterName() {
        return parameterName;
    }

    public void setParameterName(String parameterName) {
        this.parameterName = parameterName;
    }

    public void setParameterOptionsType(Long parameterOptionsType) {
        this.parameterOptionsType = parameterOptionsType;
    }

    public void setIsEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    public void setJasperReportTemplate(JasperReportTemplate jasperReportTemplate) {
        this.jasperReportTemplate = jasperReportTemplate;
    }
}
