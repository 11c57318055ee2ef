// Stand-in for the host framework: a filter of an indicator's query.
package pt.bratevex.dif.dataminer.definition;

import net.sf.json.JSONObject;

public class Filter {

    private final JSONObject definition;

    public Filter(String id, FilterType type, String title, String description, String condition) {
        definition = new JSONObject().element("id", id).element("type", type.name()).element("title", title)
                .element("description", description).element("condition", condition);
    }

    JSONObject toJSON() {
        return definition;
    }
}
