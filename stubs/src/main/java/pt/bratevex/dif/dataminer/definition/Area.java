// Stand-in for the host framework: an area of a dashboard, holding indicators by id.
package pt.bratevex.dif.dataminer.definition;

import java.util.LinkedHashMap;
import java.util.Map;

public class Area {

    private final String id;

    private final String title;

    private final Map<String, IIndicator> indicators = new LinkedHashMap<String, IIndicator>();

    public Area(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public void addIndicator(IIndicator indicator) {
        indicators.put(indicator.getId(), indicator);
    }

    public Map<String, IIndicator> getIndicators() {
        return indicators;
    }
}
