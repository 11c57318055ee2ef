/*
 * Generates Jasper reports for a named datasource by filling them over the JDBC connection of that
 * datasource's current Hibernate session. Each generateReport overload compiles the template only
 * if there is no compiled report yet and a template path is set. It fills only if no filled print
 * exists yet, then exports to a stream or to a file. A filled print is reused, so the datasource
 * name only matters on the first fill.
 */
package pt.bratevex.dif.reporting.impl.jasperreports;

import java.io.OutputStream;
import java.sql.Connection;

import org.hibernate.Session;

import pt.bratevex.dif.model.hibernate.HibernateUtil;
import pt.bratevex.dif.reporting.IDIFReport;
import pt.bratevex.utils.reporting.exception.ReportingException;
import pt.bratevex.utils.reporting.impl.jasperreports.ReportJasperImpl;

public class DIFReportJasperImpl extends ReportJasperImpl implements IDIFReport {

	@Override
	public void fillReportFromConnection(String datasourceName) throws ReportingException {
		
		// A null name is refused before any session lookup.
		if (datasourceName == null) {
			throw new ReportingException("Invalid JDBC connection! Could not connect to: " + datasourceName);
		}
		
		Session session = HibernateUtil.getSessionFactory(datasourceName).getCurrentSession();
		
		// Only a transaction begun by this method is committed or rolled back; an outer one is
		// left to whoever opened it.
		boolean hadTransaction = session.getTransaction().isActive();
		
		if (!hadTransaction)
			session.beginTransaction();

		Connection connection = session.connection();
		
		try {
			fillReportFromConnection(connection);
		} catch (ReportingException | RuntimeException e) {
			// A failed fill rolls back a transaction started here
			if (!hadTransaction)
				session.getTransaction().rollback();
			throw e;
		}
		
		if (!hadTransaction)
			session.getTransaction().commit();
		
	}

	@Override
	public void generateReport(String datasourceName, OutputStream outputStream) throws ReportingException {
		
		if (getJasperReport() == null && super.getTemplatePath() != null) {
			compileReport(); 
		}
		
		// A print filled earlier is exported again without refilling.
		if (getJasperPrint() == null) {
			fillReportFromConnection(datasourceName);
		}
		
		exportToStream(outputStream);		
		
	}
	
	@Override
	public void generateReport(String datasourceName, String outputFileName) throws ReportingException {

		if (getJasperReport() == null && super.getTemplatePath() != null) {
			compileReport();
		}
		
		if (getJasperPrint() == null) {
			fillReportFromConnection(datasourceName);
		}
		
		exportToFile(outputFileName);
		
	}	

}
