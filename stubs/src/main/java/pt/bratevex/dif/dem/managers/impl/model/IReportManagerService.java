// Stand-in for the host framework: the data sets of the reporting entities.
package pt.bratevex.dif.dem.managers.impl.model;

import pt.bratevex.dif.dem.managers.impl.model.data.JasperReportTemplate;
import pt.bratevex.dif.dem.managers.impl.model.data.JasperReportTemplateParam;
import pt.bratevex.dif.dem.managers.impl.model.data.ReportInstance;
import pt.bratevex.dif.dem.managers.impl.model.data.ReportInstanceArea;
import pt.bratevex.dif.dem.managers.impl.model.data.ReportInstanceAreaSql;
import pt.bratevex.dif.dem.managers.impl.model.data.ReportInstanceAreaTrans;
import pt.bratevex.dif.dem.managers.impl.model.data.ReportTemplate;
import pt.bratevex.dif.dem.managers.impl.model.data.ReportTemplateArea;
import pt.bratevex.dif.dem.managers.impl.model.data.ReportTemplateAreaSql;
import pt.bratevex.dif.dem.managers.impl.model.data.ReportTemplateAreaTrans;
import pt.bratevex.dif.model.dataset.DataSet;

public interface IReportManagerService {

    public DataSet<JasperReportTemplate> getJasperReportTemplateDataSet();

    public DataSet<JasperReportTemplateParam> getJasperReportTemplateParamDataSet();

    public DataSet<ReportTemplate> getReportTemplateDataSet();

    public DataSet<ReportTemplateArea> getReportTemplateAreaDataSet();

    public DataSet<ReportTemplateAreaTrans> getReportTemplateAreaTransDataSet();

    public DataSet<ReportTemplateAreaSql> getReportTemplateAreaSqlDataSet();

    public DataSet<ReportInstance> getReportInstanceDataSet();

    public DataSet<ReportInstanceArea> getReportInstanceAreaDataSet();

    public DataSet<ReportInstanceAreaTrans> getReportInstanceAreaTransDataSet();

    public DataSet<ReportInstanceAreaSql> getReportInstanceAreaSqlDataSet();
}
