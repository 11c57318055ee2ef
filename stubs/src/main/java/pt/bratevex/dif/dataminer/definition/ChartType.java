// Stand-in for the host framework: how an indicator series is drawn.
package pt.bratevex.dif.dataminer.definition;

public enum ChartType {
    COLUMN
}
