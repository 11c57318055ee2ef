/*
 * Manages Jasper report templates kept as database records: it declares or uploads them, keeps
 * their parameter rows in step with the compiled report, and runs them to bytes, repository
 * documents or document responses. A template either names a template path directly, or its files
 * live as repository documents. In the second case, createOrUpdateTemplateVersionDirectoryOnDisk
 * copies those documents into a per-id, per-version work directory before the main file is loaded
 * from there. Execution goes through getDIFReportJasperImpl, which merges stored and runtime
 * parameters, compiles the report and fills it from the Hibernate session's connection before
 * committing. The manager is a lazily built singleton whose collaborators come from the IoC
 * registry, and the config id that scopes declared templates is cached in a static field.
 */
package pt.bratevex.dif.reporting.impl.jasperreports;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.sf.jasperreports.engine.JRParameter;

import org.apache.commons.io.FileUtils;
import org.hibernate.HibernateException;
import org.hibernate.Session;

import pt.bratevex.dif.dem.Entity;
import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;
import pt.bratevex.dif.dem.managers.impl.model.IReportManagerService;
import pt.bratevex.dif.dem.managers.impl.model.data.JasperReportTemplate;
import pt.bratevex.dif.dem.managers.impl.model.data.JasperReportTemplateFile;
import pt.bratevex.dif.dem.managers.impl.model.data.JasperReportTemplateParam;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.hibernate.DIFSingleTransactionManager;
import pt.bratevex.dif.model.hibernate.HibernateUtil;
import pt.bratevex.dif.presentation.documents.DocumentResponseReportImpl;
import pt.bratevex.dif.reporting.engine.exceptions.InvalidReportTemplateConfigurationException;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryException;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;
import pt.bratevex.dif.utils.logging.IErrorLogManager;
import pt.bratevex.dif.utils.templates.TemplateUtils;
import pt.bratevex.utils.checksum.CheckSumException;
import pt.bratevex.utils.checksum.ICheckSumGenerator;
import pt.bratevex.utils.checksum.SHACheckSumGenerator;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.common.ZipFileUtils;
import pt.bratevex.utils.config.IConfigurations;
import pt.bratevex.utils.crypto.IEncryptor;
import pt.bratevex.utils.crypto.exeption.CryptoException;
import pt.bratevex.utils.crypto.impl.EncryptorBase64Impl;
import pt.bratevex.utils.reporting.ReportExportFormat;
import pt.bratevex.utils.reporting.exception.ReportingException;

public class JasperReportsManager {

    /**
     * Prefixes that mark a field value as a template reference, such as "template:42", or as a
     * template-instance reference. Because "templateInstance:" does not start with "template:",
     * isTemplateIdentifier and isTemplateInstanceIdentifier never both match the same value.
     */
    private static final String FIELD_PERSISTENT_INSTANCE_PREFIX = "templateInstance:";
    private static final String FIELD_PERSISTENT_TEMPLATE_PREFIX = "template:";
    /**
     * Seed passed to the Base64 encryptor in generateSecurityKey.
     */
    private static final String SECURITY_SEED = "Jasper Reports Manager Seed key generator";
    /**
     * Root for materialized template versions. getTemplatePathWithVersion appends
     * "<id>_V<version>" and a separator to it, and unZipTemplateStream uses it as a staging area.
     */
    private static final String WORKDIR_TEMP = "mainTemplatesFolder" + "/templateFolder";
    private static final String WORKDIR_DEBUG = "mainTemplatesFolder" + "/debug";

    /**
     * Template storage types: TYPE_FILE_PATH marks templates declared with a template path, and
     * TYPE_FILE_BUNDLE marks those built from an uploaded repository document.
     */
    public static final Long TYPE_FILE_BUNDLE = 2L;
    private static final Long TYPE_FILE_PATH = 1L;
    
    /**
     * Parameter option types; resetParametersForReport gives each newly detected parameter
     * TYPE_PARAM_LIST_NO_LIST.
     */
    private static final Long TYPE_PARAM_LIST_NO_LIST = 0L;
    private static final Long TYPE_PARAM_LIST_STATIC_LOV = 1L;
    private static final Long TYPE_PARAM_LIST_SQL_LOV = 2L;
    
    private static final String WORKDIR = "mainTemplatesFolder";
    /**
     * Cached config id; null means getConfigID reads it again from the general prefix on the next
     * call.
     */
    private static String configID = null;
    private static JasperReportsManager instance = null;
    private static int validateTemplatesCount = 0;

    /**
     * Collaborators resolved once in getInstance; the private constructor leaves them null.
     */
    private IDocumentRepositoryManager documentRepositoryManager;
    private IErrorLogManager errorLogManager;
    private IReportManagerService reportsDB;
    
    private JasperReportsManager() {}

    /**
     * Synchronized, so concurrent first calls build and wire a single instance, and callers only
     * receive it after all three collaborators are set.
     */
    public static synchronized JasperReportsManager getInstance() {
        if (instance == null) {
            instance = new JasperReportsManager();
            instance.documentRepositoryManager = DIFIoCRegistry.get(IDocumentRepositoryManager.class);
            instance.errorLogManager = DIFIoCRegistry.get(IErrorLogManager.class);
            instance.reportsDB = DIFIoCRegistry.getRegistry().getImplementation(IReportManagerService.class);
        }
        return instance;
    }

    /**
     * Reads the general prefix once and keeps it. A value given to setConfigID takes its place,
     * and setting null makes the next call read the prefix again.
     */
    public static String getConfigID() {
        if (configID == null) {
            configID = DIFIoCRegistry.get(IConfigurations.class).getGeneralPrefix();
        }
        return configID;
    }

    public static void setConfigID(String configID) {
        JasperReportsManager.configID = configID;
    }
    
    /**
     * Copies a template's repository files into its versioned work directory and returns whether
     * that directory exists afterwards. A missing directory is created and filled. An existing one
     * is refilled only when updateIfExists is true; otherwise it is left as is.
     */
    public boolean createOrUpdateTemplateVersionDirectoryOnDisk(
            JasperReportTemplate jasperReportTemplate, boolean updateIfExists)
            throws HibernateException, IOException,
            DocumentRepositoryException {

        IDocumentRepositoryManager documentRepository = DIFIoCRegistry
                .getRegistry().getImplementation(
                        IDocumentRepositoryManager.class);

        String templatePath = this.getTemplatePathWithVersion(jasperReportTemplate);

        Set<JasperReportTemplateFile> templateFiles = jasperReportTemplate
                .getJasperReportTemplateFiles();

        File d = new File(templatePath);
        boolean createFiles = true;
        if (!d.exists()) {
            d.mkdirs();
        } else {
            if (updateIfExists) {
                createFiles = true;
            } else {
                createFiles = false;
            }
        }
        if (createFiles) {
            // Clears the files already in the directory, so the CREATE-only writes below go into
            // fresh files instead of old ones.
            if (d.isDirectory()) {
                File[] files = d.listFiles();
                if (files != null) {
                    for (File file : files) {
                        file.delete();
                    }
                }
            }

            // Strips the version and the trailing separator to get the id prefix, then deletes
            // every older version directory. For "mainTemplatesFolder/templateFolder/7_V3/" the
            // prefix is "mainTemplatesFolder/templateFolder/7_V", and the loop removes 7_V1 and
            // 7_V2.
            String pathTemplatesToDelete = templatePath.substring(0,
                    templatePath.length()
                            - jasperReportTemplate.getVersion().toString()
                                    .length() - 1);
            for (int i = 1; i < (jasperReportTemplate.getVersion()); i++) {
                FileUtils.deleteDirectory(new File(pathTemplatesToDelete + i));
            }

            // Each file is written under its stored file name once resolveTemplateFile has
            // confirmed the name stays inside the version directory. Files whose document the
            // repository does not return are skipped.
            for (JasperReportTemplateFile jasperReportTemplateFile : templateFiles) {
                DocumentRepositoryEntry document = documentRepository
                        .getDocument(jasperReportTemplateFile.getDocumentId());

                if (document != null) {
                    String fileName = jasperReportTemplateFile.getFileName();
                    Path filePath = resolveTemplateFile(templatePath, fileName);
                    Files.write(filePath, document.getBytes(),
                            StandardOpenOption.CREATE);
                }
            }
        }
        return d.exists();
    }

    /**
     * Finds the template for this config id and business id. When none exists, it inserts one with
     * version 1, type TYPE_FILE_PATH and the definition's template path. An existing record is
     * returned as stored, without copying the definition's title, description or path onto it.
     */
    public JasperReportTemplateDeclarationResult declareApplicationTemplate(JasperReportTemplateDefinition templateDefinition) throws DataSetException, IOException, ReportingException, DocumentRepositoryException {
        JasperReportTemplate dbReport = reportsDB.getJasperReportTemplateDataSet().query()
                .equals("configId", getConfigID())
                .equals("businessId", templateDefinition.getBusinessId())
                .singleValue();
        
        boolean existing = (dbReport != null);
        
    	if (!existing) {
    		dbReport = new JasperReportTemplate();
    		dbReport.setConfigId(getConfigID());
    		dbReport.setBusinessId(templateDefinition.getBusinessId());
    		dbReport.setTitle(templateDefinition.getTitle());
    		dbReport.setDescription(templateDefinition.getDescription());
    		dbReport.setIsEnabled(true);
    		dbReport.setVersion(1L);
    		dbReport.setType(TYPE_FILE_PATH);
    		dbReport.setTemplatePath(templateDefinition.getTemplatePath());
    		
    		// Parameters are reset only after the insert, because resetParametersForReport reloads
    		// the template by its generated id and compiles it from the stored template path.
    		dbReport = reportsDB.getJasperReportTemplateDataSet().insert(dbReport); //important for auto-increment ID    	
    		resetParametersForReport(dbReport);
    	}
    	
    	return new JasperReportTemplateDeclarationResult(dbReport, !existing);    	
    }
    
    /**
     * Compiles the report and maps each parameter not defined by JasperReports itself to a display
     * label. The label is the parameter's description, or a label built from its camel-case name
     * when the description is absent.
     */
    protected Map<String, String> detectParametersForReport(
            DIFReportJasperImpl report) throws ReportingException {
        report.compileReport();
        Map<String, String> configParams = new HashMap<String, String>();

        for (JRParameter param : report.getJasperReport().getParameters()) {
            if (!param.isSystemDefined()) {
                configParams.put(param.getName(), StringUtils.nvl(
                        param.getDescription(),
                        StringUtils.camelCaseToString(param.getName())));
            }
        }

        return configParams;
    }

    /**
     * Reads the whole document into memory as the template stream. A repository read error is
     * rethrown as ReportingException.
     */
    protected Map<String, String> detectParametersForReport(DocumentRepositoryEntry document) throws ReportingException {
        DIFReportJasperImpl report = new DIFReportJasperImpl();

        try {
            report.setTemplateInputStream(new ByteArrayInputStream(document.getBytes()));
            return detectParametersForReport(report);
        } catch (DocumentRepositoryException e) {
            throw new ReportingException(e);
        }
    }

    protected Map<String, String> detectParametersForReport(String templatePath) throws IOException,
            ReportingException {
        DIFReportJasperImpl report = new DIFReportJasperImpl();

        report.setTemplateInputStream(TemplateUtils.getTemplateStream(templatePath));
        return detectParametersForReport(report);
    }

    protected Map<String, String> detectParametersForReportByDocumentId(Long documentID)
            throws DocumentRepositoryException, ReportingException {
        DocumentRepositoryEntry document = documentRepositoryManager.getDocument(documentID);
        return detectParametersForReport(document);
    }

    /**
     * Fills the report through getDIFReportJasperImpl, then exports it in the requested format
     * into an in-memory buffer.
     */
    public ByteArrayOutputStream executeReportToByteArray(JasperReportTemplate template,
                                                          Session session,
                                                          Map<String, Object> params,
                                                          ReportExportFormat format) throws DataSetException,
            ReportingException, IOException,
            DocumentRepositoryException {
        DIFReportJasperImpl report = getDIFReportJasperImpl(template, session,
                params, format);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        report.exportToStream(outputStream);
        return outputStream;

    }

    /**
     * The file name comes from the main template file when present, otherwise from the title. The
     * mime type and the extension are the export format's. When addToRepository
     * is set, the object returned by addDocument replaces the local one.
     */
    public DocumentRepositoryEntry executeReportToDocument(JasperReportTemplate template,
                                                           Session session, Map<String, Object> params,
                                                           ReportExportFormat format,
                                                           boolean addToRepository,
                                                           String associateToApplicationID) throws DataSetException,
            ReportingException, IOException,
            DocumentRepositoryException {
        ByteArrayOutputStream outputStream = executeReportToByteArray(template, session, params, format);
        String filename = template.getJasperReportTemplateFile() != null ? template
                .getJasperReportTemplateFile().getFileName() : template.getTitle();

        DocumentRepositoryEntry document = new DocumentRepositoryEntry();

        document.setBytes(outputStream.toByteArray());
        document.setMimeType(format.toString());
        document.setCreationDate(Calendar.getInstance().getTime());
        // Example: a main file "invoice.jrxml" and template id 7 give the creator id
        // "invoice.jrxml_7" and a file name of "invoice.jrxml" followed by the format's extension.
        document.setCreatorID(filename + "_" + template.getId());
        document.setFileName(filename + format.getFileExtension());
        document.setName(template.getTitle());

        if (addToRepository) {
            document = DIFIoCRegistry.get(IDocumentRepositoryManager.class)
                    .addDocument(document, Entity.APPLICATION,
                            associateToApplicationID);
        }
        return document;
    }
    
    public DocumentRepositoryEntry executeReportToDocument(Long templateID, Session session, Map<String, Object> params,
                                                           ReportExportFormat format,
                                                           boolean addToRepository,
                                                           String associateToApplicationID) throws DataSetException,
            ReportingException, IOException,
            DocumentRepositoryException {
    	// A null id yields null instead of an exception. Otherwise the template is loaded with its
    	// files and parameters and run by the overload above.
    	if (templateID == null) {
    		return null;
    	} else {
    		return executeReportToDocument(this.getReportTemplate(templateID), session, params, format, addToRepository, associateToApplicationID);
    	}
    }

    public DocumentResponseReportImpl executeReportToDocumentResponse(JasperReportTemplate template,
                                                                      Session session,
                                                                      Map<String, Object> params,
                                                                      ReportExportFormat format) throws DataSetException,
            ReportingException, IOException,
            DocumentRepositoryException {
        // The report is compiled and filled here but, unlike in executeReportToByteArray, not
        // exported.
        DIFReportJasperImpl report = getDIFReportJasperImpl(template, session,
                params, format);
        // The response wraps the filled report. Its file name ends in the format's extension.
        String filename = template.getJasperReportTemplateFile() != null ? template
                .getJasperReportTemplateFile().getFileName() : template.getTitle();

        DocumentResponseReportImpl response = new DocumentResponseReportImpl(report);
        response.setFileName(filename + format.getFileExtension());

        return response;
    }

    /**
     * Derives a security key by hashing the stream's content with SHA-512 and passing the checksum
     * through the seeded Base64 encryptor.
     */
    private String generateSecurityKey(InputStream templateFileInputStream)
            throws CryptoException, CheckSumException {
        ICheckSumGenerator generator = new SHACheckSumGenerator(
                SHACheckSumGenerator.HashFunction.SHA512);
        IEncryptor encryptor = new EncryptorBase64Impl();

        encryptor.setSeed(SECURITY_SEED);

        String checkSum = generator.getCheckSumHash(templateFileInputStream);
        return encryptor.encrypt(checkSum);
    }

    /**
     * Builds, compiles and fills a report ready for export. Stored template parameters such as
     * SUBREPORT_DIR go into the map first and runtime params after them, so a runtime value with
     * the same key replaces the stored one.
     */
    private DIFReportJasperImpl getDIFReportJasperImpl(
            JasperReportTemplate template, Session session,
            Map<String, Object> params, ReportExportFormat format)
            throws DataSetException, ReportingException, IOException,
            DocumentRepositoryException {

        HashMap<String, Object> allParams = new HashMap<String, Object>();

        // Template config params
        DIFReportJasperImpl report = getReportInstance(template);
        if (report.getParameters() != null) {
            allParams.putAll(report.getParameters());
        }

        // Runtime params
        allParams.putAll(params);

        report.setParameters(allParams);
        report.setExportFormat(format);
        report.compileReport();

        // The commit sits in finally, so the session's transaction is ended even when filling
        // throws.
        DIFSingleTransactionManager tm = HibernateUtil.getTransactionManager(session);

        try {
        	report.fillReportFromConnection(session.connection());
        } finally {
            tm.commit();
        }

        return report;
    }

    /**
     * Loads a template file from its owner template's version directory, which must already be on
     * disk. SUBREPORT_DIR is set to that directory so subreports referenced by the main file are
     * looked up next to it.
     */
    private DIFReportJasperImpl getReportInstance(
            JasperReportTemplateFile templateFile) throws FileNotFoundException {
        String templatePath = this
                .getTemplatePathWithVersion((JasperReportTemplate) HibernateUtil
                        .getOrLazyLoad(templateFile.getJasperReportTemplate()));
        String fileTemplatePath = templatePath + templateFile.getFileName();
        // Called only to reject a file name that leaves the version directory or names the
        // directory itself. It throws before the stream is opened, and the path used below is the
        // plain concatenation.
        resolveTemplateFile(templatePath, templateFile.getFileName());

        // The open stream is handed to the report and not closed in this method.
        FileInputStream fis = new FileInputStream(fileTemplatePath);

        DIFReportJasperImpl report = new DIFReportJasperImpl();
        report.setTemplateInputStream(fis);

        Map<String, Object> paramsWithTemplatePath = new HashMap<String, Object>();
        paramsWithTemplatePath.put("SUBREPORT_DIR", templatePath);

        report.setParameters(paramsWithTemplatePath);
        report.setTemplatePath(fileTemplatePath);

        return report;
    }

    public DIFReportJasperImpl getReportInstance(Long jasperReportTemplateId)
            throws IOException, DocumentRepositoryException, DataSetException,
            ReportingException {
        return getReportInstance(getReportTemplate(jasperReportTemplateId));
    }

    /**
     * A template with a template path comes back as a path-based report without SUBREPORT_DIR.
     * Otherwise the version directory is created from the repository if missing, an existing one
     * is reused unchanged, and the main template file is loaded from it. Null is returned when the
     * directory is not found afterwards.
     */
    public DIFReportJasperImpl getReportInstance(JasperReportTemplate jasperReportTemplate)
            throws IOException, DocumentRepositoryException, DataSetException,
            ReportingException {
        if (StringUtils.isNotBlank(jasperReportTemplate.getTemplatePath())) {
            DIFReportJasperImpl report = new DIFReportJasperImpl();
            report.setTemplatePath(jasperReportTemplate.getTemplatePath());
            return report;
        }

        String templatePath = getTemplatePathWithVersion(jasperReportTemplate);

        boolean directoryCreationResult = createOrUpdateTemplateVersionDirectoryOnDisk(
                jasperReportTemplate, false);
        if (directoryCreationResult) {
            File createdDirectory = new File(templatePath);
            if (createdDirectory.exists()) {
                return getReportInstance((JasperReportTemplateFile) HibernateUtil.getOrLazyLoad(jasperReportTemplate
                                .getJasperReportTemplateFile()));
            }
        }
        return null;
    }

    /**
     * Looks a template up by id. The left outer joins load its files and parameters while still
     * matching a template that has none, and a null id returns null without querying.
     */
    public JasperReportTemplate getReportTemplate(Long templateId)
            throws DataSetException {
    	if (templateId != null) {
	        return JasperReportTemplate.getDataSetInstance().query()
	            .equals("id", templateId.toString())
	            .addJoin(JasperReportTemplate.FK().jasperReportTemplateFiles(), JoinType.LEFT_OUTER_JOIN)
	            .addJoin(JasperReportTemplate.FK().jasperReportTemplateParams(), JoinType.LEFT_OUTER_JOIN)
	            .singleValue();
    	} else {
    		return null;
    	}
    }

    /**
     * Matches on businessId alone and also joins the main template file; a null business id
     * returns null without querying.
     */
    public JasperReportTemplate getReportTemplateByBusinessID(String templateBusinessID)
            throws DataSetException {
    	if (templateBusinessID != null) {
	        return JasperReportTemplate.getDataSetInstance()
        		.query()
	            .addJoin(JasperReportTemplate.FK().jasperReportTemplateFile(), JoinType.LEFT_OUTER_JOIN)
	            .addJoin(JasperReportTemplate.FK().jasperReportTemplateFiles(), JoinType.LEFT_OUTER_JOIN)
	            .addJoin(JasperReportTemplate.FK().jasperReportTemplateParams(), JoinType.LEFT_OUTER_JOIN)
	            .equals("businessId", templateBusinessID)
	            .singleValue();
    	} else {
    		return null;
    	}
    }

    /**
     * Parses the numeric id after the first colon: "template:42" loads template 42, while
     * "template:abc" fails with NumberFormatException. A value without the "template:" prefix,
     * including a blank one, raises InvalidReportTemplateConfigurationException.
     */
    public JasperReportTemplate getTemplateByIdentifier(String templateIdentifier)
            throws InvalidReportTemplateConfigurationException,
            DataSetException {
        if (!isTemplateIdentifier(templateIdentifier)) {
            throw new InvalidReportTemplateConfigurationException(
                    "Invalid template identifier: " + templateIdentifier);
        }

        Long templateID = Long.parseLong(templateIdentifier.split(":")[1]);
        return getReportTemplate(templateID);
    }

    /**
     * Both paths are made absolute and normalized before the comparison, so ".." segments are
     * resolved first. With the base ".../7_V3/", "main.jrxml" passes, while "../7_V2/main.jrxml"
     * or an empty name fails with FileNotFoundException.
     */
    private static Path resolveTemplateFile(String templatePath, String fileName) throws FileNotFoundException {
        Path base = Paths.get(templatePath).toAbsolutePath().normalize();
        Path resolved = Paths.get(templatePath + fileName).toAbsolutePath().normalize();
        if (!resolved.startsWith(base) || resolved.equals(base)) {
            throw new FileNotFoundException("Invalid template file name: " + fileName);
        }
        return resolved;
    }

    /**
     * A null version counts as 1. Example: id 7 and version 3 give
     * "mainTemplatesFolder/templateFolder/7_V3/", with File.separator in place of the last two
     * slashes. The trailing separator lets callers append a file name directly.
     */
    private String getTemplatePathWithVersion(
            JasperReportTemplate template) {
        Long version = template.getVersion() == null ? 1 : template
                .getVersion();
        return WORKDIR_TEMP + File.separator + template.getId() + "_V"
                + version + File.separator;
    }

    public boolean isTemplateIdentifier(String fieldContent) {
        return StringUtils.isNotBlank(fieldContent)
                && fieldContent.startsWith(FIELD_PERSISTENT_TEMPLATE_PREFIX);
    }

    public boolean isTemplateInstanceIdentifier(String fieldContent) {
        return StringUtils.isNotBlank(fieldContent)
                && fieldContent
                        .startsWith(FIELD_PERSISTENT_INSTANCE_PREFIX);
    }

    /**
     * A blank key is rejected before the stream is read. Otherwise the key must equal the one
     * generateSecurityKey derives from the stream's content.
     */
    private boolean isValidSecurityKey(InputStream templateFileInputStream,
            String securityKey) throws CryptoException, CheckSumException {
        if (StringUtils.isBlank(securityKey)) {
            return false;
        }
        return (securityKey.equals(generateSecurityKey(templateFileInputStream)));
    }

    /**
     * Creates a TYPE_FILE_BUNDLE template at version 1 from an uploaded repository document,
     * inside one transaction committed at the end. The template is inserted first to get its id.
     * Then a file record pointing at the document is inserted with the document's name, mime type
     * and byte length, and set as the main file. The template is reloaded with its joins before it
     * is returned.
     */
    public JasperReportTemplate newReportTemplate(String title, String description, DocumentRepositoryEntry document) throws DataSetException, DocumentRepositoryException {
        DIFSingleTransactionManager tm = HibernateUtil.getTransactionManager(DIFRepositoryFactory.getSession());

        JasperReportTemplate template = new JasperReportTemplate();
        template.setVersion(1L);
        template.setConfigId(getConfigID());
        template.setTitle(title);
        template.setDescription(description);
        template.setIsEnabled(true);
        template.setType(TYPE_FILE_BUNDLE);

        template = JasperReportTemplate.getDataSetInstance().insert(template);

        JasperReportTemplateFile templateFile = new JasperReportTemplateFile();
        templateFile.setJasperReportTemplate(template);
        templateFile.setDocumentId(document.getId());
        templateFile.setFileName(document.getFileName());
        templateFile.setFileType(document.getMimeType());
        templateFile.setFileSize(Integer.valueOf(document.getBytes().length).longValue());

        templateFile = JasperReportTemplateFile.getDataSetInstance().insert(templateFile);
        template.setJasperReportTemplateFile(templateFile);

        template = JasperReportTemplate.getDataSetInstance().update(template);
        template = getReportTemplate(template.getId());

        tm.commit();

        return template;
    }

    /**
     * Brings the stored parameter rows in line with the parameters detected in the compiled
     * report, matched by parameter id. Example: stored {A, B} and detected {B, C} delete A and
     * insert C with its label, no option list and enabled. B is left as stored, including its
     * name. The template is reloaded first so its parameter collection is current.
     */
    public void resetParametersForReport(JasperReportTemplate template) throws DataSetException, IOException, ReportingException, DocumentRepositoryException {
        DIFSingleTransactionManager tm = HibernateUtil.getTransactionManager(DIFRepositoryFactory.getSession());

        template = this.getReportTemplate(template.getId());

        Map<String, JasperReportTemplateParam> existingParams = new HashMap<>();
        for (JasperReportTemplateParam existingParam : template.getJasperReportTemplateParams()) {
            existingParams.put(existingParam.getParameterId(), existingParam);
        }

        // getReportInstance may first write the template's files to disk so the report can be
        // compiled from them.
        DIFReportJasperImpl difReport = this.getReportInstance(template);
        Map<String, String> newParams = detectParametersForReport(difReport);

        for (Map.Entry<String, JasperReportTemplateParam> existingParam : existingParams.entrySet()) {
            if (!newParams.containsKey(existingParam.getKey())) {
                // delete params that don't appear on the report anymore
                JasperReportTemplateParam.getDataSetInstance().delete(existingParam.getValue().getId().toString());
            }
        }

        if (newParams != null && !newParams.isEmpty()) {
            for (Map.Entry<String, String> newParamEntry : newParams.entrySet()) {
                // create all new parameters that don't exist on the reports
                if (!existingParams.containsKey(newParamEntry.getKey())) {
                    JasperReportTemplateParam paramDB = new JasperReportTemplateParam();
                    paramDB.setJasperReportTemplate(template);
                    paramDB.setParameterId(newParamEntry.getKey());
                    paramDB.setParameterName(newParamEntry.getValue());
                    paramDB.setParameterOptionsType(TYPE_PARAM_LIST_NO_LIST);
                    paramDB.setIsEnabled(true);

                    paramDB = JasperReportTemplateParam.getDataSetInstance().insert(paramDB);
                }
            }
        }

        // One commit at the end covers all the deletes and inserts above.
        tm.commit();
    }

    /**
     * Unzips a stream into WORKDIR_TEMP/<templateID>, copies the result to WORKDIR/<templateID>
     * and removes the staging directory. A failure in either phase is rethrown with the paths
     * involved and the original cause.
     */
    @SuppressWarnings("unused")
    private void unZipTemplateStream(InputStream inputStream, String templateID) throws Exception {
        String tempDirPath = WORKDIR_TEMP + "/" + templateID;

        try {
            ZipFileUtils.unZip(inputStream, tempDirPath);
        } catch (Exception e) {
            throw new Exception("Problems unzipping file '" + templateID + "' (see file in " + WORKDIR_TEMP + "/" + templateID + ")", e);
        }

        try {
            File sourceDir = new File(tempDirPath);
            File destinationDir = new File(WORKDIR + "/" + templateID);

            FileUtils.copyDirectory(sourceDir, destinationDir);
            FileUtils.deleteDirectory(sourceDir);
        } catch (Exception e) {
            throw new Exception("Error copying directory '" + WORKDIR_TEMP + "/" + templateID + "' to '" + WORKDIR + "'", e);
        }
    }
}
