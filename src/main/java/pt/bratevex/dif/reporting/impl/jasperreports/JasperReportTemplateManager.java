/*
 * Keeps report template records and their parameter rows in step with the Jasper templates they
 * point at, and runs stored templates to PDF. Parameters are found by compiling a template and
 * keeping its non-system parameters; the template is read from a path or from a repository
 * document. declareApplicationTemplate inserts a missing template under the current config ID and
 * then runs resetParametersForReport on it. The config ID is cached in a static field shared by
 * all callers. Lookups by ID, identifier or business ID fetch the template with its file, files
 * and parameters joined, then hand it to executeReport.
 */
package pt.bratevex.dif.reporting.impl.jasperreports;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import net.sf.jasperreports.engine.JRParameter;

import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;
import pt.bratevex.dif.dem.managers.impl.model.IReportManagerService;
import pt.bratevex.dif.dem.managers.impl.model.data.JasperReportTemplate;
import pt.bratevex.dif.dem.managers.impl.model.data.JasperReportTemplateParam;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.reporting.engine.exceptions.InvalidReportTemplateConfigurationException;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryException;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;
import pt.bratevex.dif.utils.templates.TemplateUtils;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.IConfigurations;
import pt.bratevex.utils.reporting.ReportExportFormat;
import pt.bratevex.utils.reporting.exception.ReportingException;

public class JasperReportTemplateManager {
	
	/**
	 * Field content with this prefix names a stored template; getTemplateByIdentifier reads the
	 * number after the colon.
	 */
	public static final String FIELD_PERSISTENT_INSTANCE_PREFIX = "templateInstance:";
	public static final String FIELD_PERSISTENT_TEMPLATE_PREFIX = "template:";
	
	/**
	 * Type codes: resetParametersForReport reads TYPE_FILE_PATH templates from their template path
	 * and the other types from their attached document.
	 */
	public static final Long TYPE_FILE_BUNDLE = 2L;
	public static final Long TYPE_FILE_PATH = 1L;
	
	/**
	 * Options-type codes for parameters; newly detected parameters get TYPE_PARAM_LIST_NO_LIST.
	 */
	public static final Long TYPE_PARAM_LIST_NO_LIST = 0L;
	public static final Long TYPE_PARAM_LIST_SQL_LOV = 2L;
	public static final Long TYPE_PARAM_LIST_STATIC_LOV = 1L;
	
	/**
	 * Filled on first use from the general prefix and shared by every caller until setConfigID
	 * replaces it.
	 */
	private static String configID = null;

	/**
	 * Creates an application report template if it does not exist yet.
	 * When a new template is created, its parameters are detected
	 * from the template file.
	 * 
	 * @param templateDefinition
	 *            the template definition
	 * 
	 * @return the existing or newly created template
	 * 
	 * @throws DataSetException
	 * @throws IOException
	 * @throws ReportingException
	 * @throws DocumentRepositoryException
	 */
	public static JasperReportTemplate declareApplicationTemplate(JasperReportTemplateDefinition templateDefinition) 
		throws DataSetException, IOException, ReportingException, DocumentRepositoryException {

		IReportManagerService reportsDB = DIFIoCRegistry.getRegistry().getImplementation(IReportManagerService.class);
		
		// The match is on both config ID and business ID, so the same business ID under another
		// prefix yields a separate record.
		JasperReportTemplate dbReport = reportsDB.getJasperReportTemplateDataSet().query()
				.equals("configId", getConfigID())
				.equals("businessId", templateDefinition.getBusinessId())
				.singleValue();
		
		if (dbReport == null) {
			
			dbReport = new JasperReportTemplate();
			dbReport.setConfigId(getConfigID());
			dbReport.setBusinessId(templateDefinition.getBusinessId());
			dbReport.setTitle(templateDefinition.getTitle());
			dbReport.setDescription(templateDefinition.getDescription());
			dbReport.setIsEnabled(true);
			dbReport.setType(TYPE_FILE_PATH);
			dbReport.setTemplatePath(templateDefinition.getTemplatePath());		
			
			// The inserted entity is kept because resetParametersForReport needs its ID to look up
			// parameter rows.
			dbReport = reportsDB.getJasperReportTemplateDataSet().insert(dbReport);
	
			resetParametersForReport(dbReport);
			
		}
		
		return dbReport;
		
	}
	
	/**
	 * Maps each user parameter name to its description or, when the description is null, to a
	 * readable form of the camel-case name.
	 */
	protected static Map<String, String> detectParametersForReport(DIFReportJasperImpl report) throws ReportingException {

		// Compiling from the input stream set by the overloads below produces the report whose
		// parameters are read next.
		report.compileReport();
		
		Map<String, String> configParams = new HashMap<String, String>();
		
		for (JRParameter param : report.getJasperReport().getParameters()) {
			
			// JasperReports' built-in parameters are system defined and are left out.
			if (!param.isSystemDefined()) {
				configParams.put(param.getName(), StringUtils.nvl(param.getDescription(), StringUtils.camelCaseToString(param.getName())));
			}
			
		}
		
		return configParams;
		
	}
	
	/**
	 * The overloads differ only in where the template comes from: document bytes, a document ID
	 * resolved through the document repository, or a template path opened by TemplateUtils.
	 */
	protected static Map<String, String> detectParametersForReport(DocumentRepositoryEntry document) throws ReportingException {

		DIFReportJasperImpl report = new DIFReportJasperImpl();
		report.setTemplateInputStream(new ByteArrayInputStream(document.getBytes()));
		
		return detectParametersForReport(report);
		
	}
	
	protected static Map<String, String> detectParametersForReport(Long documentID) 
			throws DocumentRepositoryException, ReportingException {
		
		DocumentRepositoryEntry document = 
				DIFIoCRegistry.getRegistry().getImplementation(IDocumentRepositoryManager.class).getDocument(documentID);
		
		return detectParametersForReport(document);
		
	}
	
	protected static Map<String, String> detectParametersForReport(String templatePath) throws IOException, ReportingException {
		
		DIFReportJasperImpl report = new DIFReportJasperImpl();
		report.setTemplateInputStream(TemplateUtils.getTemplateStream(templatePath));
		
		return detectParametersForReport(report);
		
	}
	
	/**
	 * Runs the template as a PDF on the repository connection; JasperReportsManager does the work.
	 * A transaction is kept open around the call, so the session handed on stays usable; one begun
	 * here is committed at the end.
	 */
	public static ByteArrayOutputStream executeReport(JasperReportTemplate reportTemplate, Map<String, Object> params)
			throws DataSetException, ReportingException, IOException {
		
		// Only a transaction opened by this call is committed here; an active outer one stays open
		// for its owner.
		boolean wasTransactionActive = DIFRepositoryFactory.openTransaction();
		try {
			return JasperReportsManager.getInstance().executeReportToByteArray(reportTemplate, DIFRepositoryFactory.getSession(), params, ReportExportFormat.PDF);
		} finally {
			if (!wasTransactionActive) {
				DIFRepositoryFactory.getSession().getTransaction().commit();
			}
		}
		
	}
	
	public static ByteArrayOutputStream executeReport(Long templateID, Map<String, Object> params)
			throws DataSetException, ReportingException, IOException {
		
		// A null ID returns null without touching the database.
		if (templateID == null)
			return null;
		
		IReportManagerService service = DIFIoCRegistry.getRegistry().getImplementation(IReportManagerService.class);
		
		// Left outer joins fetch the file, files and parameters with the template and still match
		// templates that lack any of them.
		JasperReportTemplate reportTemplate = service.getJasperReportTemplateDataSet().query()
			.addJoin(JasperReportTemplate.FK().jasperReportTemplateFile(), JoinType.LEFT_OUTER_JOIN)
			.addJoin(JasperReportTemplate.FK().jasperReportTemplateFiles(), JoinType.LEFT_OUTER_JOIN)
			.addJoin(JasperReportTemplate.FK().jasperReportTemplateParams(), JoinType.LEFT_OUTER_JOIN)
			.equals("id", templateID.toString())
			.singleValue();
		
		return executeReport(reportTemplate, params);
		
	}
	
	public static ByteArrayOutputStream executeReport(String templateBusinessID, Map<String, Object> params)
			throws DataSetException, ReportingException, IOException {
		
		// A blank business ID returns null; the match is on business ID alone, without the
		// config-ID filter used in declareApplicationTemplate.
		if (StringUtils.isBlank(templateBusinessID))
			return null;
		
		IReportManagerService service = DIFIoCRegistry.getRegistry().getImplementation(IReportManagerService.class);
		
		JasperReportTemplate reportTemplate = service.getJasperReportTemplateDataSet().query()
			.addJoin(JasperReportTemplate.FK().jasperReportTemplateFile(), JoinType.LEFT_OUTER_JOIN)
			.addJoin(JasperReportTemplate.FK().jasperReportTemplateFiles(), JoinType.LEFT_OUTER_JOIN)
			.addJoin(JasperReportTemplate.FK().jasperReportTemplateParams(), JoinType.LEFT_OUTER_JOIN)
			.equals("businessId", templateBusinessID)
			.singleValue();
		
		return executeReport(reportTemplate, params);
		
	}
	
	public static String getConfigID() {

		if (configID == null) {

			IConfigurations configs = DIFIoCRegistry.getRegistry().getImplementation(IConfigurations.class);

			configID = configs.getGeneralPrefix();

		}

		return configID;

	}
	
	public static void setConfigID(String configID) {
		JasperReportTemplateManager.configID = configID;
	}
	
	public static JasperReportTemplate getTemplateByIdentifier(String templateIdentifier) 
		throws InvalidReportTemplateConfigurationException, DataSetException {
		
		// The identifier must be non-blank and start with the template prefix, or the
		// configuration exception is thrown.
		if (!isTemplateIdentifier(templateIdentifier))
			throw new InvalidReportTemplateConfigurationException("Invalid template identifier: " + templateIdentifier);
		
		// The text after the first colon is parsed: "template:42" gives 42, while a non-numeric
		// part makes parseLong throw NumberFormatException.
		Long templateID = Long.parseLong(templateIdentifier.split(":")[1]);
		
		IReportManagerService service = DIFIoCRegistry.getRegistry().getImplementation(IReportManagerService.class);
		
		JasperReportTemplate reportTemplate = service.getJasperReportTemplateDataSet().query()
			.addJoin(JasperReportTemplate.FK().jasperReportTemplateFile(), JoinType.LEFT_OUTER_JOIN)
			.addJoin(JasperReportTemplate.FK().jasperReportTemplateFiles(), JoinType.LEFT_OUTER_JOIN)
			.addJoin(JasperReportTemplate.FK().jasperReportTemplateParams(), JoinType.LEFT_OUTER_JOIN)
			.equals("id", templateID.toString())
			.singleValue();
		
		return reportTemplate;
		
	}
	
	public static boolean isTemplateIdentifier(String fieldContent) {
		return StringUtils.isNotBlank(fieldContent) && fieldContent.startsWith(FIELD_PERSISTENT_TEMPLATE_PREFIX);
	}
	
	public static boolean isTemplateInstanceIdentifier(String fieldContent) {
		return StringUtils.isNotBlank(fieldContent) && fieldContent.startsWith(FIELD_PERSISTENT_INSTANCE_PREFIX);
	}	
	
	/**
	 * Brings the stored parameter rows in line with the parameters detected in the template. Rows
	 * whose parameter ID is no longer detected are deleted. Newly detected IDs are inserted as
	 * enabled with no option list, and rows that still match are kept unchanged, including their
	 * name. Example: stored {a, b} and detected {b, c} delete a, keep b and insert c.
	 */
	public static void resetParametersForReport(JasperReportTemplate template) 
		throws DataSetException, IOException, ReportingException, DocumentRepositoryException {

		IReportManagerService reportsDB = DIFIoCRegistry.getRegistry().getImplementation(IReportManagerService.class);
		
		Map<String, JasperReportTemplateParam> existingParams = new HashMap<String, JasperReportTemplateParam>();
		
		// Existing rows are keyed by parameter ID; if two rows share an ID, the later one wins the
		// map entry.
		for (JasperReportTemplateParam existingParam : 
					reportsDB.getJasperReportTemplateParamDataSet().query()
						.equals(JasperReportTemplateParam.FK().jasperReportTemplate().ID(), template.getId().toString())
						.asList()) {
			existingParams.put(existingParam.getParameterId(), existingParam);
		}
		
		Map<String, String> newParams = new HashMap<String, String>();
		
		// A template that is neither a path type nor has a file leaves newParams empty, so the
		// loop below deletes every stored parameter.
		if (TYPE_FILE_PATH.equals(template.getType())) {
			newParams = detectParametersForReport(template.getTemplatePath());
		}
		else if (template.getJasperReportTemplateFile() != null) {
			newParams = detectParametersForReport(template.getJasperReportTemplateFile().getDocumentId());
		}
		
		for (Entry<String, JasperReportTemplateParam> oldParam : existingParams.entrySet()) {
			if (!newParams.containsKey(oldParam.getKey())) {
				reportsDB.getJasperReportTemplateParamDataSet().delete(oldParam.getValue().getId().toString());
			}
		}
		
		if (newParams != null && !newParams.isEmpty()) {
			
			for (Entry<String, String> newParamEntry : newParams.entrySet()) {
				
				// The insert is skipped when the ID already has a row, so repeated resets do not
				// duplicate parameters.
				if (!existingParams.containsKey(newParamEntry.getKey())) {
					
					JasperReportTemplateParam paramDB = new JasperReportTemplateParam();
					
					paramDB.setJasperReportTemplate(template);
					paramDB.setParameterId(newParamEntry.getKey());
					paramDB.setParameterName(newParamEntry.getValue());
					paramDB.setParameterOptionsType(TYPE_PARAM_LIST_NO_LIST);
					paramDB.setIsEnabled(true);
					
					paramDB = reportsDB.getJasperReportTemplateParamDataSet().insert(paramDB);
					
				}
				
			}
			
		}
		
	}
	
}
