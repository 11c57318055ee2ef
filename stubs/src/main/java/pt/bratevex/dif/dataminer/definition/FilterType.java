// Stand-in for the host framework: the kind of value an indicator filter takes.
package pt.bratevex.dif.dataminer.definition;

public enum FilterType {
    TEXT
}
