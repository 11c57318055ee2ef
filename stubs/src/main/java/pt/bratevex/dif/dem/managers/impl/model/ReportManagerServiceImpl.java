// Stand-in for the host framework: the data sets of the reporting entities, over the repository.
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

public class ReportManagerServiceImpl implements IReportManagerService {

    @Override
    public DataSet<JasperReportTemplate> getJasperReportTemplateDataSet() {
        return new DataSet<JasperReportTemplate>(JasperReportTemplate.class);
    }

    @Override
    public DataSet<JasperReportTemplateParam> getJasperReportTemplateParamDataSet() {
        return new DataSet<JasperReportTemplateParam>(JasperReportTemplateParam.class);
    }

    @Override
    public DataSet<ReportTemplate> getReportTemplateDataSet() {
        return new DataSet<ReportTemplate>(ReportTemplate.class);
    }

    @Override
    public DataSet<ReportTemplateArea> getReportTemplateAreaDataSet() {
        return new DataSet<ReportTemplateArea>(ReportTemplateArea.class);
    }

    @Override
    public DataSet<ReportTemplateAreaTrans> getReportTemplateAreaTransDataSet() {
        return new DataSet<ReportTemplateAreaTrans>(ReportTemplateAreaTrans.class);
    }

    @Override
    public DataSet<ReportTemplateAreaSql> getReportTemplateAreaSqlDataSet() {
        return new DataSet<ReportTemplateAreaSql>(ReportTemplateAreaSql.class);
    }

    @Override
    public DataSet<ReportInstance> getReportInstanceDataSet() {
        return new DataSet<ReportInstance>(ReportInstance.class);
    }

    @Override
    public DataSet<ReportInstanceArea> getReportInstanceAreaDataSet() {
        return new DataSet<ReportInstanceArea>(ReportInstanceArea.class);
    }

    @Override
    public DataSet<ReportInstanceAreaTrans> getReportInstanceAreaTransDataSet() {
        return new DataSet<ReportInstanceAreaTrans>(ReportInstanceAreaTrans.class);
    }

    @Override
    public DataSet<ReportInstanceAreaSql> getReportInstanceAreaSqlDataSet() {
        return new DataSet<ReportInstanceAreaSql>(ReportInstanceAreaSql.class);
    }
}
