// Stand-in for the host framework: the dataminer's data service (nothing of it is used here).
package pt.bratevex.dif.dem.managers.impl.model;

public interface IDDMService {
}
