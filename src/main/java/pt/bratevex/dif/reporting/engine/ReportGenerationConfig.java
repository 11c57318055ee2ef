/*
 * Holds the options for generating one report. Output format and language are fixed at
 * construction; private-content inclusion and its size limit, watermark text, a digital signature
 * business ID and a create-report flag can be changed later through setters.
 */
package pt.bratevex.dif.reporting.engine;

import pt.bratevex.dif.reporting.engine.types.ReportOutputFormat;

public class ReportGenerationConfig {

	/**
	 * A primitive boolean, so private content is excluded unless set to true.
	 */
	private boolean includePrivateContent;

	private String language;

	private ReportOutputFormat outputFormat;

	/**
	 * A boxed Long that stays null until it is set.
	 */
	private Long sizeLimitForPrivateContent;

	private String watermakerText;

	private String businessDigitalSignaturId;

	/**
	 * Defaults to false, but because the type is Boolean the setter can also store null.
	 */
	private Boolean createReport = false;

	public ReportGenerationConfig(ReportOutputFormat outputFormat, String language) {

        this.outputFormat = outputFormat;
        this.language = language;
    }

	public String getBusinessDigitalSignaturId() {
		return businessDigitalSignaturId;
	}

	public void setBusinessDigitalSignaturId(String businessDigitalSignaturId) {
		this.businessDigitalSignaturId = businessDigitalSignaturId;
	}

	public Boolean getCreateReport() {
		return createReport;
	}

	public void setCreateReport(Boolean createReport) {
		this.createReport = createReport;
	}

	public String getLanguage() {

        return this.language;
    }
    public ReportOutputFormat getOutputFormat() {

        return this.outputFormat;
    }

	public Long getSizeLimitForPrivateContent() {
		return sizeLimitForPrivateContent;
	}

	public void setSizeLimitForPrivateContent(Long sizeLimitForPrivateContent) {
		this.sizeLimitForPrivateContent = sizeLimitForPrivateContent;
	}

	public String getWatermakerText() {
		return watermakerText;
	}

	public void setWatermakerText(String watermakerText) {
		this.watermakerText = watermakerText;
	}

	public boolean isIncludePrivateContent() {
		return includePrivateContent;
	}

	public void setIncludePrivateContent(boolean includePrivateContent) {
		this.includePrivateContent = includePrivateContent;
	}

}
