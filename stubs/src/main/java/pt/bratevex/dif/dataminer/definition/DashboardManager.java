// Stand-in for the host framework: a dashboard of the dataminer, one in memory per id, with its
// areas and its SQL templates. The host registers the templates; "default" is the one new report
// indicators start from.
package pt.bratevex.dif.dataminer.definition;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.sf.json.JSONObject;
import pt.bratevex.dif.exception.BusinessException;
import pt.bratevex.dif.ioc.DIFIoCRegistry;

public class DashboardManager {

    private static final Map<String, DashboardManager> instances = new HashMap<String, DashboardManager>();

    private final String id;

    private final Map<String, Area> areas = new LinkedHashMap<String, Area>();

    private final Map<String, DashboardSQLTemplateData> sqlTemplates = new HashMap<String, DashboardSQLTemplateData>();

    private DashboardManager(String id) {
        this.id = id;
    }

    public static synchronized DashboardManager getInstance(String id) {
        return instances.computeIfAbsent(id, DashboardManager::new);
    }

    public String getId() {
        return id;
    }

    public Map<String, Area> getAreas() {
        return areas;
    }

    public void addArea(Area area) {
        areas.put(area.getId(), area);
    }

    public Map<String, DashboardSQLTemplateData> getSqlTemplates() {
        return sqlTemplates;
    }

    public void removeIndicatorFromPersistenceLayer(String indicatorId) throws BusinessException {
        DIFIoCRegistry.getRegistry().getImplementation(IDashboardPersistence.class).removeIndicatorConfiguration(indicatorId);
    }

    /** A copy of the indicator's configuration under the new id, held in the given area of this manager. */
    public IIndicator copyIndicator(IIndicator indicator, Area destination, String newId) {
        IndicatorSQLImpl copy = new IndicatorSQLImpl(JSONObject.fromObject(((IndicatorSQLImpl) indicator).getConfiguration()));
        copy.setId(newId);
        copy.setManagerID(id);
        destination.addIndicator(copy);
        return copy;
    }
}
