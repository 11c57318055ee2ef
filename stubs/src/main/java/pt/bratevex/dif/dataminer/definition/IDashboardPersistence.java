// Stand-in for the host framework: where the dataminer keeps its indicator configurations.
package pt.bratevex.dif.dataminer.definition;

import pt.bratevex.dif.exception.BusinessException;

public interface IDashboardPersistence {

    public void saveIndicatorConfiguration(IIndicator indicator) throws BusinessException;

    /** Puts the stored indicators of the manager in its first area. */
    public void loadConfigurations(DashboardManager manager) throws BusinessException;

    public void removeIndicatorConfiguration(String indicatorId) throws BusinessException;
}
