// Stand-in for the host framework: an SQL indicator whose whole configuration is one JSON object,
// which the dashboard persistence stores, loads, exports and copies as it is.
package pt.bratevex.dif.dataminer.definition;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class IndicatorSQLImpl implements IIndicatorSQL {

    private final JSONObject configuration;

    public IndicatorSQLImpl() {
        this(new JSONObject());
    }

    public IndicatorSQLImpl(JSONObject configuration) {
        this.configuration = configuration;
    }

    public JSONObject getConfiguration() {
        return configuration;
    }

    private void add(String key, JSONObject element) {
        if (!configuration.has(key)) {
            configuration.element(key, new JSONArray());
        }
        configuration.getJSONArray(key).add(element);
    }

    @Override
    public String getId() {
        return configuration.getString("id");
    }

    @Override
    public void setManagerID(String managerID) {
        configuration.element("managerID", managerID);
    }

    @Override
    public void setId(String id) {
        configuration.element("id", id);
    }

    @Override
    public void setTitle(String title) {
        configuration.element("title", title);
    }

    @Override
    public void setDescription(String description) {
        configuration.element("description", description);
    }

    @Override
    public void setDescriptionTitle(String descriptionTitle) {
        configuration.element("descriptionTitle", descriptionTitle);
    }

    @Override
    public void setGroupTitle(String groupTitle) {
        configuration.element("groupTitle", groupTitle);
    }

    @Override
    public void setQuerySQL(String querySQL) {
        configuration.element("querySQL", querySQL);
    }

    @Override
    public void addFilter(Filter filter) {
        add("filters", filter.toJSON());
    }

    @Override
    public void addSeries(ChartType chartType, String id, String title, String field) {
        add("series", new JSONObject().element("chartType", chartType.name()).element("id", id).element("title", title)
                .element("field", field));
    }

    @Override
    public void setOrigyn(IIndicator.INDICATOR_ORIGINS origin) {
        configuration.element("origin", origin.name());
    }
}
