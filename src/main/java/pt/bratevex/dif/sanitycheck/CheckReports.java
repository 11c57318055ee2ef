/*
 * Runs a sanity check that compiles and fills every report template the application can find and
 * collects one HTML error item per failing report. Template paths come from configuration point
 * values containing jrxml, from paths supplied by registered ISanityCheckBusinessReports
 * implementations, and from .jrxml files under the server conf directory, merged into one set.
 * Templates stored as document repository entries are tested from their bytes. testReport turns
 * each failure into list items, and testAllReports fails the test when any item was produced.
 */
package pt.bratevex.dif.sanitycheck;

import com.google.inject.Inject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.mozilla.universalchardet.UniversalDetector;

import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.reporting.IDIFReport;
import pt.bratevex.dif.sanitycheck.annotations.SanityCheckTest;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.config.ConfigItem;
import pt.bratevex.utils.config.ConfigurationException;
import pt.bratevex.utils.config.IConfigurations;

public class CheckReports extends AbstractSanityCheckTestSuite {
    @Inject
    IConfigurations configs;
    @Inject
    IDocumentRepositoryManager repositoryManager;

    /**
     * This method gets all the DocumentRepositoryEntries from the Business with reports.
     * @return the List of DocumentRepositoryEntries.
     */
    private List<DocumentRepositoryEntry> getBusinessReportsDocumentRepository() {
        List<DocumentRepositoryEntry> result = new ArrayList<DocumentRepositoryEntry>();
        // Every registered business implementation contributes; a null list from the registry or
        // from any implementation is skipped, so with none registered the result is empty.
        List<ISanityCheckBusinessReports> sanityCheckBusinessReports = DIFIoCRegistry.getRegistry().getImplementations(ISanityCheckBusinessReports.class);

        if (sanityCheckBusinessReports != null) {
            for (ISanityCheckBusinessReports sanityCheckBusinessReport : sanityCheckBusinessReports) {
                List<DocumentRepositoryEntry> documentEntries = sanityCheckBusinessReport.getBusinessReportsDocumentRepository();

                if (documentEntries != null) {
                    result.addAll(documentEntries);
                }
            }
        }

        return result;
    }

    /**
     * This method detects the encoding of a file by the reportPath
     * @param reportPath the classpath resource or file path of the file.
     * @return the detected charset name, or null if none was detected.
     * @throws IOException if the file cannot be read.
     */
    private String getFileEncoding(String reportPath) throws IOException {
    	// Only as many bytes as the detector needs are read, in 4096-byte chunks, until it reports
    	// it is done or the stream ends.
    	byte[] buf = new byte[4096];
        // The path is tried first as a context classpath resource and, when that lookup yields
        // null, as a file system path; a missing file then raises FileNotFoundException.
        InputStream fis = Thread.currentThread().getContextClassLoader().getResourceAsStream(reportPath);
        
        if (fis == null) {
        	fis = new FileInputStream(reportPath);
        }
        
        try {
            UniversalDetector detector = new UniversalDetector(null);
            int nread;
            while ((nread = fis.read(buf)) > 0 && !detector.isDone()) {
              detector.handleData(buf, 0, nread);
            }
            
            // dataEnd must be called before asking for the result so the detector can settle on
            // its best guess from the bytes seen.
            detector.dataEnd();

            String encoding = detector.getDetectedCharset();
            detector.reset();
            
            return encoding;
        } finally {
            fis.close();
        }
    }

    /**
     * This method gets all the report paths under the directory path, including its subfolders.
     * @param dir the directory to search for .jrxml files.
     * @return the Set with the paths.
     */
    private Set<String> getJRXMLFilesFromDir(File dir) {
        Set<String> result = new HashSet<String>();

        // Recurses into each subdirectory, so a file at conf/a/b/x.jrxml is found; any file whose
        // name contains .jrxml anywhere is included, recorded by absolute path.
        for (final File fileEntry : dir.listFiles()) {
            if (fileEntry.isDirectory()) {
                result.addAll(getJRXMLFilesFromDir(fileEntry));
            } else if (fileEntry.getName().contains(".jrxml")) {
                result.add(fileEntry.getAbsolutePath());
            }
        }
        return result;
    }

    /**
     * This method gets all the report paths from the Business Implementations of the class ISanityCheckBusinessReports
     * @return the Set with report paths.
     */
    private Set<String> getReportPathsFromBusinessReports() {
        Set<String> result = new HashSet<String>();
        List<ISanityCheckBusinessReports> sanityCheckBusinessReports = DIFIoCRegistry.getRegistry().getImplementations(ISanityCheckBusinessReports.class);

        if (sanityCheckBusinessReports != null) {
            for (ISanityCheckBusinessReports sanityCheckBusinessReport : sanityCheckBusinessReports) {
                Set<String> businessReportsPaths = sanityCheckBusinessReport.getBusinessReportsPaths();

                if (businessReportsPaths != null) {
                    result.addAll(businessReportsPaths);
                }
            }
        }

        return result;
    }

    /**
     * This method gets all the .jrxml report paths from the conf directory, including its subfolders.
     * @return the Set with report paths.
     */
    private Set<String> getReportPathsFromConfDirectory() {
        Set<String> result = new HashSet<String>();
        // With the server home directory property unset, confDir is null and this source adds no
        // paths; a home of /srv/app scans /srv/app/conf.
        String jbossHomeDir = System.getProperty("jboss.server.home.dir");

        File confDir = jbossHomeDir != null ? new File(jbossHomeDir.concat("/conf")) : null;

        if (confDir != null && confDir.isDirectory()) {
            result.addAll(getJRXMLFilesFromDir(confDir));
        }

        return result;
    }

    /**
     * This method reads all the Configuration Points of the "pt" package and collects every configuration value (or its
     * default value) that is not blank and refers to a jrxml file.
     * @return the Set with report paths.
     * @throws ConfigurationException 
     */
    private Set<String> getReportPathsFromConfigurationPoints() throws ConfigurationException {
        Set<String> result = new HashSet<String>();
        List<String> configEntries = new ArrayList<String>();

        // Loads the configuration points of the pt package into the cache before its keys are
        // read.
        configs.readConfigurationsPointsForPackage("pt");
        configEntries.addAll(configs.getCacheConfigurationPoints().keySet());

        Collections.sort(configEntries);

        for (String configPath : configEntries) {
            // Each point is read with an empty second argument, then mapped to its cached class,
            // whose config items give the keys to look up; points with no cached class are
            // skipped.
            Properties propList = configs.readConfiguration(configPath, "");
            Class<?> clazz = configs.getCacheConfigurationPoints().get(configPath);

            if (clazz != null) {
                List<ConfigItem> configItems = configs.getConfigItemsMap(clazz);
                String propValue = null;

                for (ConfigItem configItem : configItems) {
                    propValue = propList.getProperty(configItem.getKey());

                    // The #DefaultValue# marker stands for the item's declared default, so that
                    // default is checked instead.
                    if ("#DefaultValue#".equals(propValue)) {
                        propValue = configItem.getDefaultValue();
                    }

                    // Matching is case-insensitive and anywhere in the value, so a value like
                    // reports/Invoice.JRXML is collected as is.
                    if (StringUtils.isNotBlank(propValue) && propValue.toLowerCase().contains("jrxml")) {
                        result.add(propValue);
                    }
                }
            }
        }
        
        return result;
    }

    /**
     * Compiles and fills every report found, reporting the ones that fail or are not encoded in UTF-8.
     */
    @SanityCheckTest
    public TestResult testAllReports() throws ConfigurationException {
        StringBuffer errorMessage = new StringBuffer();
        
        // Merging into one set means a path found by several sources is tested once.
        Set<String> reportPaths = new HashSet<String>();
        reportPaths.addAll(getReportPathsFromConfigurationPoints());
        reportPaths.addAll(getReportPathsFromBusinessReports());
        reportPaths.addAll(getReportPathsFromConfDirectory());
        
        List<DocumentRepositoryEntry> documentRepositoryEntries = getBusinessReportsDocumentRepository();

        for (String reportPath : reportPaths) {
            // A report is fetched from the registry for each template and given its path; the
            // report's resolved template path then serves as the description.
            IDIFReport report = DIFIoCRegistry.getRegistry().getImplementation(IDIFReport.class);
            report.setTemplatePath(reportPath);
            errorMessage.append(testReport(report, report.getTemplatePath()));
        }
        
        for (DocumentRepositoryEntry documentRepositoryEntry : documentRepositoryEntries) {
            IDIFReport report = DIFIoCRegistry.getRegistry().getImplementation(IDIFReport.class);
        	// Repository entries have no path, so the template is fed from the stored bytes and
        	// described by table id plus file name when present, e.g. Document Repository Table
        	// ID: 7 | File Name: x.jrxml.
        	InputStream targetStream = new ByteArrayInputStream(documentRepositoryEntry.getBytes());
            report.setTemplateInputStream(targetStream);
            String reportDescription = "Document Repository Table ID: " + documentRepositoryEntry.getId() + 
            		(documentRepositoryEntry.getFileName() != null ? " | File Name: " + documentRepositoryEntry.getFileName() : "");
			errorMessage.append(testReport(report, reportDescription));
        }

        TestResult testResult;

        // Any collected item fails the test, and the items are wrapped in one HTML list; with no
        // items, including when no reports were found, it passes.
        if (errorMessage.length() > 0) {
            testResult = new TestResult(ExecutionResult.FAILED);
            testResult.setErrorMessage("There are reports with errors. Please correct the following reports:<ul>" + errorMessage
                                       + "</ul>");
        } else {
            testResult = new TestResult(ExecutionResult.PASSED);
        }

        return testResult;
    }
    
    /**
     * Compiles then fills the report and returns HTML list items describing problems; an empty
     * buffer means the report passed.
     */
    private StringBuffer testReport(IDIFReport report, String reportDescription) {
    	StringBuffer errorMessage = new StringBuffer();
    
        try {
            report.compileReport();
            report.fillReport();
            // The encoding check runs only when the report has a template path, reading
            // reportDescription as that path, which in the path loop is the template path itself.
            if (StringUtils.isNotBlank(report.getTemplatePath())) {
                String encoding = getFileEncoding(reportDescription);

                // A detected charset such as windows-1252 yields an item asking for UTF-8; an
                // undetected charset, null, adds nothing.
                if ((encoding != null) && !encoding.equalsIgnoreCase("UTF-8")) {
                    errorMessage.append("<li>- <b>" + reportDescription + "</b>: This report is in "
                                               + encoding + " and must be converted to UTF-8</li>");
                }
            }
        } catch (Exception e) {
            String solution = "";
            String exceptionMessage = e.getMessage();

            // The cause's message is preferred over the exception's own, falling back to the
            // cause's toString when that message is null; String.valueOf turns a null message into
            // the text null so contains is never called on null.
            if ((e.getCause() != null) && !String.valueOf(e.getCause().getMessage()).contains("java.io.FileNotFoundException")) {
                exceptionMessage = StringUtils.nvl(e.getCause().getMessage(), e.getCause().toString());

                // The checks are ordered so that .replace wins over .contains when both appear,
                // and a bare CharSequence mention gets the generic hint.
                if (exceptionMessage.contains("java.lang.CharSequence") && exceptionMessage.contains(".replace")) {
                    solution = ". A <b>String</b> operation <b>.replace</b> was found in the report.";
                } else if (exceptionMessage.contains("java.lang.CharSequence") && exceptionMessage.contains(".contains")) {
                    solution = ". A <b>String</b> operation <b>str1.contains(\"str2\")</b> was found in the report.";
                } else if (exceptionMessage.contains("java.lang.CharSequence")) {
                    solution = ". A <b>String</b> operation with error related to was java.lang.CharSequence found in the report.";
                }
            }

            // A failure whose cause mentions FileNotFoundException adds nothing, so a missing
            // template does not fail the suite.
            if ((e.getCause() == null) || !String.valueOf(e.getCause().getMessage()).contains("java.io.FileNotFoundException")) {
                // Each failing report becomes one item with a nested list holding the cause and,
                // when a hint was matched, a solution line.
                errorMessage.append("<li>- <b>" + reportDescription + "</b>: ");
                errorMessage.append("<ul>");
                errorMessage.append("<li>&nbsp;&nbsp;&nbsp;&nbsp;<b>- Cause</b>: <i>" + exceptionMessage + "</i></li>");

                // The hint is extended with a pointer to a support document only when one of the
                // CharSequence patterns matched.
                if (StringUtils.isNotEmpty(solution)) {
                    solution = solution
                               + " If you don't own the document <b>Upgrade de Aplicações Acme para Java 8</b> please contact <b>Acme support</b> to get it. ";
                    errorMessage.append("<li>&nbsp;&nbsp;&nbsp;&nbsp;<b>- Solution</b>: " + solution + "</li>");
                }

                errorMessage.append("</ul>");
                errorMessage.append("</li>");
            }
        }
        
        return errorMessage;
    }
}
