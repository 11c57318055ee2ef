// Stand-in for the host framework: a path along an entity's relations, as returned by the
// entities' FK(). It only builds the dotted property path; toString() gives it.
package pt.bratevex.dif.model.dataset;

public class FKPath {

    private final String path;

    public FKPath(String path) {
        this.path = path;
    }

    private FKPath to(String property) {
        return new FKPath(path == null ? property : path + "." + property);
    }

    @Override
    public String toString() {
        return path;
    }

    public String ID() {
        return to("id").path;
    }

    public String LANGUAGE() {
        return to("language").path;
    }

    public String POSITION() {
        return to("position").path;
    }

    public FKPath area() {
        return to("area");
    }

    public FKPath dashboardIndicators() {
        return to("dashboardIndicators");
    }

    public FKPath dashboards() {
        return to("dashboards");
    }

    public FKPath filters() {
        return to("filters");
    }

    public FKPath indicator() {
        return to("indicator");
    }

    public FKPath jasperReportTemplate() {
        return to("jasperReportTemplate");
    }

    public FKPath jasperReportTemplateFile() {
        return to("jasperReportTemplateFile");
    }

    public FKPath jasperReportTemplateFiles() {
        return to("jasperReportTemplateFiles");
    }

    public FKPath jasperReportTemplateParams() {
        return to("jasperReportTemplateParams");
    }

    public FKPath manager() {
        return to("manager");
    }

    public FKPath reportInstance() {
        return to("reportInstance");
    }

    public FKPath reportInstanceArea() {
        return to("reportInstanceArea");
    }

    public FKPath reportInstanceAreaSqls() {
        return to("reportInstanceAreaSqls");
    }

    public FKPath reportInstanceAreaTranses() {
        return to("reportInstanceAreaTranses");
    }

    public FKPath reportInstanceAreas() {
        return to("reportInstanceAreas");
    }

    public FKPath reportInstances() {
        return to("reportInstances");
    }

    public FKPath reportTemplate() {
        return to("reportTemplate");
    }

    public FKPath reportTemplateArea() {
        return to("reportTemplateArea");
    }

    public FKPath reportTemplateAreaSqls() {
        return to("reportTemplateAreaSqls");
    }

    public FKPath reportTemplateAreaTranses() {
        return to("reportTemplateAreaTranses");
    }

    public FKPath reportTemplateAreas() {
        return to("reportTemplateAreas");
    }

    public FKPath series() {
        return to("series");
    }

    public FKPath sqlDataSource() {
        return to("sqlDataSource");
    }
}
