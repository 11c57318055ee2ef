// Stand-in for the host framework: an indicator of the dataminer, held in a dashboard area.
package pt.bratevex.dif.dataminer.definition;

public interface IIndicator {

    public enum INDICATOR_ORIGINS {
        USER
    }

    public String getId();
}
