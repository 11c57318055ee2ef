// Stand-in for the host framework: an indicator whose data comes from an SQL query.
package pt.bratevex.dif.dataminer.definition;

public interface IIndicatorSQL extends IIndicator {

    public void setManagerID(String managerID);

    public void setId(String id);

    public void setTitle(String title);

    public void setDescription(String description);

    public void setDescriptionTitle(String descriptionTitle);

    public void setGroupTitle(String groupTitle);

    public void setQuerySQL(String querySQL);

    public void addFilter(Filter filter);

    public void addSeries(ChartType chartType, String id, String title, String field);

    public void setOrigyn(IIndicator.INDICATOR_ORIGINS origin);
}
