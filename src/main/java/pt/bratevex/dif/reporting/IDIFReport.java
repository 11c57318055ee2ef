package pt.bratevex.dif.reporting;

import java.io.OutputStream;

import pt.bratevex.utils.reporting.IReport;
import pt.bratevex.utils.reporting.exception.ReportingException;

/**
 * DIF extension of the {@link IReport} interface
 */
public interface IDIFReport extends IReport {

	/**
	 * Fills the report from a datasource
	 * 
	 * @param connectionName
	 * 			Name of the connection to fill the report from
	 */
	public void fillReportFromConnection(String connectionName) throws ReportingException;
	
	/**
	 * Generates a report
	 */
	public void generateReport(String xdoPath, OutputStream out) throws ReportingException;
	
	/**
	 * Generates a report
	 */
	public void generateReport(String xdoPath, String outputFile) throws ReportingException;

}
