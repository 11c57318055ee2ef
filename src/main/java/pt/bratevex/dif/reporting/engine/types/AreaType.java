/*
 * Maps the report area types to the codes stored in the database: "FM", "CHART" and "HTML".
 * Reading a code falls back to HTML for any unmatched string, including null, so isHTML is true
 * for unknown codes.
 */
package pt.bratevex.dif.reporting.engine.types;

/**
 * Defines the types of areas supported by the report generator.
 */
public enum AreaType {
    CHART, FREE_MARKER, HTML;

    public static AreaType fromDBRepresentation(String stringRepresentationOfAreaType) {
        // Calling equals on the constant's code keeps a null argument from throwing, and null
        // falls through to HTML.
        if (FREE_MARKER.getDBRepresentation().equals(stringRepresentationOfAreaType)) {
            return FREE_MARKER;
        } else if (CHART.getDBRepresentation().equals(stringRepresentationOfAreaType)) {
            return CHART;
        } else {
            return HTML;
        }
    }

    public static boolean isChart(String stringRepresentationOfAreaType) {
        return fromDBRepresentation(stringRepresentationOfAreaType) == CHART;
    }

    public static boolean isFreeMarker(String stringRepresentationOfAreaType) {
        return fromDBRepresentation(stringRepresentationOfAreaType) == FREE_MARKER;
    }

    public static boolean isHTML(String stringRepresentationOfAreaType) {
        return fromDBRepresentation(stringRepresentationOfAreaType) == HTML;
    }

    /**
     * These codes must stay in step with fromDBRepresentation, which reads them back.
     */
    public String getDBRepresentation() {
        if (this == FREE_MARKER) {
            return "FM";
        } else if (this == CHART) {
            return "CHART";
        } else {
            return "HTML";
        }
    }
}
