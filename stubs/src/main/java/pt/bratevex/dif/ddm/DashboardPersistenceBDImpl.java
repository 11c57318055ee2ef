// Stand-in for the host framework: keeps indicator configurations as Indicator rows of the
// repository, one per indicator id, and exports and imports them as JSON.
package pt.bratevex.dif.ddm;

import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import pt.bratevex.dif.dataminer.definition.DashboardManager;
import pt.bratevex.dif.dataminer.definition.IDashboardPersistence;
import pt.bratevex.dif.dataminer.definition.IIndicator;
import pt.bratevex.dif.dataminer.definition.IndicatorSQLImpl;
import pt.bratevex.dif.dem.managers.impl.model.data.Indicator;
import pt.bratevex.dif.exception.BusinessException;
import pt.bratevex.dif.model.dataset.DataSet;
import pt.bratevex.dif.model.dataset.DataSetException;

public class DashboardPersistenceBDImpl implements IDashboardPersistence {

    private final DataSet<Indicator> indicators = new DataSet<Indicator>(Indicator.class);

    public Indicator getIndicatorFromDB(IIndicator indicator) throws DataSetException {
        return indicators.query().equals("uniqueId", indicator.getId()).singleValue();
    }

    @Override
    public void saveIndicatorConfiguration(IIndicator indicator) throws BusinessException {
        JSONObject configuration = ((IndicatorSQLImpl) indicator).getConfiguration();
        try {
            Indicator row = getIndicatorFromDB(indicator);
            if (row == null) {
                row = new Indicator();
                row.setUniqueId(indicator.getId());
            }
            row.setManagerId(configuration.getString("managerID"));
            row.setConfiguration(configuration.toString());
            indicators.update(row);
        } catch (DataSetException e) {
            throw new BusinessException(e);
        }
    }

    @Override
    public void loadConfigurations(DashboardManager manager) throws BusinessException {
        try {
            for (Indicator row : indicators.query().equals("managerId", manager.getId()).asList()) {
                manager.getAreas().values().iterator().next()
                        .addIndicator(new IndicatorSQLImpl(JSONObject.fromObject(row.getConfiguration())));
            }
        } catch (DataSetException e) {
            throw new BusinessException(e);
        }
    }

    @Override
    public void removeIndicatorConfiguration(String indicatorId) throws BusinessException {
        try {
            Indicator row = indicators.query().equals("uniqueId", indicatorId).singleValue();
            if (row != null) {
                indicators.delete(row.getId().toString());
            }
        } catch (DataSetException e) {
            throw new BusinessException(e);
        }
    }

    /** Leaves the ids out of an exported indicator: an import gives it new ones. */
    public JsonConfig getExportIndicatorConfig(JsonConfig jsonConfig) {
        jsonConfig.registerPropertyExclusion(Indicator.class, "uniqueId");
        jsonConfig.registerPropertyExclusion(Indicator.class, "managerId");
        return jsonConfig;
    }

    /** Stores the exported indicator under the new id in the manager's first area; null for a JSON null. */
    public Indicator importIndicator(DashboardManager manager, String newId, JSONObject exported)
            throws BusinessException, DataSetException {
        if (exported.isNullObject()) {
            return null;
        }
        IndicatorSQLImpl indicator = new IndicatorSQLImpl(JSONObject.fromObject(exported.getString("configuration")));
        indicator.setId(newId);
        indicator.setManagerID(manager.getId());
        manager.getAreas().values().iterator().next().addIndicator(indicator);
        saveIndicatorConfiguration(indicator);
        return getIndicatorFromDB(indicator);
    }
}
