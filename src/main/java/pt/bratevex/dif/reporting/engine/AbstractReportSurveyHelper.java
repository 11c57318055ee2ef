/*
 * Caches the pending-survey status of the last report instance area asked about, so repeated calls
 * for the same area id reuse one lookup. The subclass does that lookup through
 * getNewSurveyStatusForArea with createSurvey false. Only one area is held, so alternating between
 * two areas repeats the lookup, and hasSurvey goes through the same cache.
 */
package pt.bratevex.dif.reporting.engine;

import pt.bratevex.comquest.business.utils.IPendingSurveyStatus;
import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.managers.impl.model.data.ReportInstanceArea;

public abstract class AbstractReportSurveyHelper {

    private final IDIFContext context;

    private ReportInstanceArea lastReportInstanceArea;

    private IPendingSurveyStatus lastSurveyStatus = null;

    public AbstractReportSurveyHelper(IDIFContext context) {
        this.context = context;
    }

    public IDIFContext getContext() {
        return context;
    }

    protected abstract IPendingSurveyStatus getNewSurveyStatusForArea(ReportInstanceArea reportInstanceArea);

    protected abstract IPendingSurveyStatus getNewSurveyStatusForArea(ReportInstanceArea reportInstanceArea, Boolean createSurvey);

    public IPendingSurveyStatus getSurveyStatus(ReportInstanceArea reportInstanceArea) {
        // A cached null never counts as a hit, so an area whose template has no survey id is
        // rechecked on every call, yet that area never reaches the subclass.
        if (lastReportInstanceArea == null || lastSurveyStatus == null ||
                !lastReportInstanceArea.getId().equals(reportInstanceArea.getId())) {
            lastSurveyStatus = reportInstanceArea.getReportTemplateArea().getSurveyId() == null ? null :
                    getNewSurveyStatusForArea(reportInstanceArea,false);
            lastReportInstanceArea = reportInstanceArea;
        }

        return lastSurveyStatus;
    }

    public boolean hasSurvey(ReportInstanceArea reportInstanceArea) {
        getSurveyStatus(reportInstanceArea);

        return lastSurveyStatus != null && lastSurveyStatus.getSurvey() != null;
    }

}
