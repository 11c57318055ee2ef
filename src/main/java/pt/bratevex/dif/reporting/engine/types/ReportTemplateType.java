/*
 * Maps report template types to their stored codes, "FM" and "JR". Any string other than "FM",
 * null included, reads back as JASPER_REPORT, so isJasperReport is true for unknown codes.
 */
package pt.bratevex.dif.reporting.engine.types;

public enum ReportTemplateType {
	FREE_MARKER, JASPER_REPORT;

	public static ReportTemplateType fromDBRepresentation(String stringRepresentationOfTemplateType) {
		// Only an exact, case-sensitive "FM" selects FREE_MARKER.
		if (FREE_MARKER.getDBRepresentation().equals(stringRepresentationOfTemplateType)) {
			return FREE_MARKER;
		} else {
				return JASPER_REPORT;
		}
	}

	public static boolean isFreeMarker(String stringRepresentationOfTemplateType) {
		return fromDBRepresentation(stringRepresentationOfTemplateType) == FREE_MARKER;
	}

	public static boolean isJasperReport(String stringRepresentationOfTemplateType) {
		return fromDBRepresentation(stringRepresentationOfTemplateType) == JASPER_REPORT;
	}

	public String getDBRepresentation() {
		if (this == FREE_MARKER) {
			return "FM";
		} else {
			return "JR";
		}
	}
}
