// Stand-in for the host framework: the formats a report is exported to.
package pt.bratevex.utils.reporting;

public enum ReportExportFormat {
    PDF(".pdf"), HTML(".html"), XML(".xml"), XLS(".xls");

    private final String fileExtension;

    ReportExportFormat(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    public String getFileExtension() {
        return fileExtension;
    }
}
