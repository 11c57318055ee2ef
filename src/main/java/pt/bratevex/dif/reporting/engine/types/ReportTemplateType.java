package pt.bratevex.dif.reporting.engine.types;

public enum ReportTemplateType {
	FREE_MARKER, JASPER_REPORT;

	public static ReportTemplateType fromDBRepresentation(String stringRepresentationOfAreaType) {
		if (FREE_MARKER.getDBRepresentation().equals(stringRepresentationOfAreaType)) {
			return FREE_MARKER;
		} else {
				return JASPER_REPORT;
		}
	}

	public static boolean isFreeMarker(String stringRepresentationOfAreaType) {
		return fromDBRepresentation(stringRepresentationOfAreaType) == FREE_MARKER;
	}

	public static boolean isJasperReport(String stringRepresentationOfAreaType) {
		return fromDBRepresentation(stringRepresentationOfAreaType) == JASPER_REPORT;
	}

	public String getDBRepresentation() {
		if (this == FREE_MARKER) {
			return "FM";
		} else {
			return "JR";
		}
	}
}
