/*
 * Tests JasperReports support against a jasper_item table created in createItems. The rows are i6
 * Apples 5, i6 Pears 1 and x6 Plums 9. With owner i6 and minQty 2 only Apples qualifies, and
 * filled checks exactly that on PDF or text output. The tests cover DIFReport fills in every
 * export format; declaring path templates and their parameter rows; bundle templates kept in the
 * document repository and written to an id_V1 folder; execution to bytes, documents and responses;
 * identifier lookups; config id scoping; the static JasperReportTemplateManager; and generation
 * through ReportTemplateManager with the jasper-jr context.
 */
package pt.bratevex.dif.reporting.impl.jasperreports;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.hibernate.Session;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;
import pt.bratevex.dif.dem.managers.impl.model.data.JasperReportTemplate;
import pt.bratevex.dif.dem.managers.impl.model.data.JasperReportTemplateParam;
import pt.bratevex.dif.dem.managers.impl.model.data.ReportTemplate;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.presentation.documents.DocumentResponseReportImpl;
import pt.bratevex.dif.reporting.IDIFReport;
import pt.bratevex.dif.reporting.engine.ReportGenerationConfig;
import pt.bratevex.dif.reporting.engine.ReportTemplateManager;
import pt.bratevex.dif.reporting.engine.exceptions.InvalidReportTemplateConfigurationException;
import pt.bratevex.dif.reporting.engine.types.ReportOutputFormat;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;
import pt.bratevex.utils.config.IConfigurations;
import pt.bratevex.utils.reporting.ReportExportFormat;
import pt.bratevex.utils.reporting.exception.ReportingException;

public class JasperReportsTest {

    static final String JRXML = "reports/jasper.jrxml";
    /**
     * Parameter id to display name, as declared in the jrxml and expected in a freshly reset
     * parameter table.
     */
    static final Map<String, String> PARAMS = Map.of("owner", "Owner", "minQty", "Min qty");
    static JasperReportsManager m;
    static byte[] jrxml;

    @BeforeClass
    public static void createItems() throws Exception {
        Session session = DIFRepositoryFactory.getSession();
        // Committed so the rows are visible to fills that run in later sessions and transactions.
        session.beginTransaction();
        Connection connection = session.connection();
        connection.createStatement().execute("create table jasper_item (id int auto_increment, owner varchar(9), name varchar(9), qty int)");
        PreparedStatement insert = connection.prepareStatement("insert into jasper_item (owner, name, qty) values (?, ?, ?)");
        for (Object[] row : new Object[][] {{"i6", "Apples", 5}, {"i6", "Pears", 1}, {"x6", "Plums", 9}}) {
            for (int i = 0; i < 3; i++) {
                insert.setObject(i + 1, row[i]);
            }
            insert.execute();
        }
        session.getTransaction().commit();
        m = JasperReportsManager.getInstance();
        // Read once. It is reused as the bundle's document bytes and as the base for rewritten
        // template files.
        jrxml = JasperReportsTest.class.getClassLoader().getResourceAsStream(JRXML).readAllBytes();
    }

    static Map<String, Object> params() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("owner", "i6");
        params.put("minQty", 2);
        return params;
    }

    static String filled(byte[] report, boolean pdf) throws Exception {
        // PDFs are read as the text of page 1, and other formats are decoded as UTF-8. The
        // returned text lets callers check more content.
        String text = pdf ? new PdfTextExtractor(new PdfReader(report)).getTextFromPage(1) : new String(report, UTF_8);
        assertTrue(text, text.contains("Apples") && !text.contains("Pears") && !text.contains("Plums"));
        return text;
    }

    static Query<JasperReportTemplateParam> paramRows(JasperReportTemplate t) throws Exception {
        // Parameter rows whose foreign key equals the template id, compared as a string.
        return JasperReportTemplateParam.getDataSetInstance().query().equals(JasperReportTemplateParam.FK().jasperReportTemplate().ID(), t.getId().toString());
    }

    static Map<String, String> paramNames(JasperReportTemplate t) throws Exception {
        Map<String, String> names = new HashMap<String, String>();
        for (JasperReportTemplateParam p : paramRows(t).asList()) {
            names.put(p.getParameterId(), p.getParameterName());
        }
        return names;
    }

    static JasperReportTemplate stored(String configId, String businessId) throws Exception {
        // singleValue means the config id and business id pair is expected to match one row.
        return JasperReportTemplate.getDataSetInstance().query().equals("configId", configId).equals("businessId", businessId).singleValue();
    }

    static JasperReportTemplateDefinition def(String businessId, String path) {
        return new JasperReportTemplateDefinition(businessId, "Title", "Description", path);
    }

    /** Edits the owner row, swaps minQty for maxQty in the template file, and checks the reset. */
    static void checkReset(JasperReportTemplate t, Path file, ThrowingRunnable reset) throws Throwable {
        JasperReportTemplateParam owner = paramRows(t).equals("parameterId", "owner").singleValue();
        owner.setParameterName("Edited");
        JasperReportTemplateParam.getDataSetInstance().update(owner);
        // Renaming minQty in the file on disk makes the reset reread the template. Afterwards the
        // edited owner name must survive, minQty must be gone and maxQty must appear with its own
        // name.
        Files.write(file, new String(jrxml, UTF_8).replace("minQty", "maxQty").getBytes(UTF_8));
        reset.run();
        assertEquals(Map.of("owner", "Edited", "maxQty", "Max qty"), paramNames(t));
    }

    static JasperReportTemplate bundle(String title) throws Exception {
        DocumentRepositoryEntry doc = new DocumentRepositoryEntry();
        doc.setBytes(jrxml);
        doc.setFileName("main.jrxml");
        doc.setMimeType("text/xml");
        // The stored document, not the local object, is passed on, so the template refers to a
        // saved repository entry.
        doc = DIFIoCRegistry.get(IDocumentRepositoryManager.class).addDocument(doc);
        JasperReportTemplate t = m.newReportTemplate(title, "Description", doc);
        // Removing the version folder right after creation means the first use of the template
        // must write main.jrxml out again.
        FileUtils.deleteDirectory(new File("mainTemplatesFolder/templateFolder/" + t.getId() + "_V1"));
        return t;
    }

    @Test
    public void difReportFillsFromTheNamedDatasourceInEachFormat() throws Exception {
        for (ReportExportFormat format : ReportExportFormat.values()) {
            IDIFReport report = DIFIoCRegistry.get(IDIFReport.class);
            report.setTemplatePath(JRXML);
            ((DIFReportJasperImpl) report).setParameters(params());
            report.setExportFormat(format);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // XML output goes through the overload taking a file name, so the file is read back
            // into the same buffer.
            if (format == ReportExportFormat.XML) {
                report.generateReport("dif", "jasper.xml");
                out.write(Files.readAllBytes(Paths.get("jasper.xml")));
            } else {
                report.generateReport("dif", out);
            }
            if (format == ReportExportFormat.XLS) {
                // XLS output is binary, so only its first four bytes are compared, not its text.
                assertEquals(0xD0CF11E0, ByteBuffer.wrap(out.toByteArray()).getInt());
            } else {
                filled(out.toByteArray(), format == ReportExportFormat.PDF);
            }
        }
        IDIFReport report = DIFIoCRegistry.get(IDIFReport.class);
        report.setTemplatePath(JRXML);
        // With a null data source name and no parameters set, generation fails with
        // ReportingException.
        assertThrows(ReportingException.class, () -> report.generateReport(null, new ByteArrayOutputStream()));
        // a failed fill leaves no transaction open
        Map<String, Object> wrong = params();
        // A string where the report expects a number makes the fill throw.
        wrong.put("minQty", "two");
        ((DIFReportJasperImpl) report).setParameters(wrong);
        assertThrows(Exception.class, () -> report.generateReport("dif", new ByteArrayOutputStream()));
        assertFalse(DIFRepositoryFactory.getSession().getTransaction().isActive());
    }

    @Test
    public void declaresAPathTemplateWithItsParametersOnce() throws Exception {
        // The first declaration creates version 1, stored with the general configuration prefix as
        // its config id, and gets both parameter rows.
        JasperReportTemplateDeclarationResult first = m.declareApplicationTemplate(def("jasper-declare", JRXML));
        JasperReportTemplate t = first.getTemplate();
        assertTrue(first.isNewRecord());
        assertEquals(Long.valueOf(1), t.getVersion());
        assertEquals(t.getId(), stored(DIFIoCRegistry.get(IConfigurations.class).getGeneralPrefix(), "jasper-declare").getId());
        assertEquals(PARAMS, paramNames(t));
        // Declaring the same business id again returns the existing record, even though the path
        // differs.
        JasperReportTemplateDeclarationResult again = m.declareApplicationTemplate(def("jasper-declare", "other.jrxml"));
        assertFalse(again.isNewRecord());
        assertEquals(t.getId(), again.getTemplate().getId());
    }

    @Test
    public void bundleTemplateIsWrittenToItsVersionFolderAndItsParametersReset() throws Throwable {
        JasperReportTemplate t = bundle("jasper bundle");
        Path file = Paths.get("mainTemplatesFolder/templateFolder/" + t.getId() + "_V1/main.jrxml");
        // After bundle removed the folder, asking for the instance gives the versioned path, and
        // the file there holds the original bytes.
        assertEquals(file.toString(), m.getReportInstance(t.getId()).getTemplatePath());
        assertArrayEquals(jrxml, Files.readAllBytes(file));
        // On a fresh bundle the reset yields the two parameters under their names from the file.
        m.resetParametersForReport(t);
        assertEquals(PARAMS, paramNames(t));
        checkReset(t, file, () -> m.resetParametersForReport(t));
    }

    @Test
    public void executesABundleToBytesDocumentsAndResponses() throws Exception {
        JasperReportTemplate t = bundle("jasper execute");
        // The session is opened here and passed to every call, and committed only after the
        // response is built.
        DIFRepositoryFactory.openTransaction();
        Session s = DIFRepositoryFactory.getSession();
        Map<String, Object> params = params();
        // SUBREPORT_DIR reaches the report, which prints its value as "dir jasperdir".
        params.put("SUBREPORT_DIR", "jasperdir");
        ReportExportFormat pdf = ReportExportFormat.PDF;
        assertTrue(filled(m.executeReportToByteArray(t, s, params, pdf).toByteArray(), true).contains("dir jasperdir"));

        // With the flag true the document is stored, and can be read back by id. Its name is the
        // template file name plus the format extension.
        DocumentRepositoryEntry kept = m.executeReportToDocument(t, s, params(), pdf, true, "jasper");
        filled(DIFIoCRegistry.get(IDocumentRepositoryManager.class).getDocument(kept.getId()).getBytes(), true);
        assertEquals("main.jrxml.pdf PDF", kept.getFileName() + " " + kept.getMimeType());
        // Called by template id with the flag false, so the document comes back with no id. Its
        // bytes are still filled in.
        DocumentRepositoryEntry returned = m.executeReportToDocument(t.getId(), s, params(), ReportExportFormat.XLS, false, "jasper");
        assertNull(returned.getId());
        assertEquals("main.jrxml.xls XLS", returned.getFileName() + " " + returned.getMimeType());
        assertEquals(0xD0CF11E0, ByteBuffer.wrap(returned.getBytes()).getInt());

        DocumentResponseReportImpl response = m.executeReportToDocumentResponse(t, s, params(), ReportExportFormat.HTML);
        s.getTransaction().commit();
        assertEquals("main.jrxml.html", response.getFileName());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The response data is written after the commit and must still hold the filled report.
        response.writeData(out);
        filled(out.toByteArray(), false);
    }

    @Test
    public void looksTemplatesUpByIdBusinessIdAndIdentifier() throws Exception {
        Long id = m.declareApplicationTemplate(def("jasper-lookup", JRXML)).getTemplate().getId();
        // Loading by id includes the two parameter rows.
        assertEquals(2, m.getReportTemplate(id).getJasperReportTemplateParams().size());
        assertEquals(id, m.getReportTemplateByBusinessID("jasper-lookup").getId());
        assertEquals(id, m.getTemplateByIdentifier("template:" + id).getId());
        // Template identifiers take the form "template:<id>". A "templateInstance:" identifier is
        // not accepted here.
        assertThrows(InvalidReportTemplateConfigurationException.class, () -> m.getTemplateByIdentifier("templateInstance:" + id));
        assertTrue(m.isTemplateIdentifier("template:1") && !m.isTemplateIdentifier("templateInstance:1"));
        assertTrue(m.isTemplateInstanceIdentifier("templateInstance:1") && !m.isTemplateInstanceIdentifier("template:1"));
    }

    @Test
    public void setConfigIdScopesTheDeclaredTemplates() throws Exception {
        // The config id is static, shared state, so the finally block must restore it for the
        // other tests.
        JasperReportsManager.setConfigID("jasper-config");
        try {
            assertEquals("jasper-config", JasperReportsManager.getConfigID());
            Long id = m.declareApplicationTemplate(def("jasper-config", JRXML)).getTemplate().getId();
            assertEquals(id, stored("jasper-config", "jasper-config").getId());
        } finally {
            JasperReportsManager.setConfigID(null);
        }
        // Setting null makes the config id fall back to the general prefix.
        assertEquals(DIFIoCRegistry.get(IConfigurations.class).getGeneralPrefix(), JasperReportsManager.getConfigID());
    }

    @Test
    public void olderManagerDeclaresExecutesLooksUpAndResets() throws Throwable {
        Path file = Paths.get("jasper-old.jrxml");
        // A copy in the working directory gives checkReset a file it can rewrite without touching
        // the resource.
        Files.write(file, jrxml);
        JasperReportTemplate t = JasperReportTemplateManager.declareApplicationTemplate(def("jasper-old", file.toString()));
        // Redeclaring the business id with another path returns the first record.
        assertEquals(t.getId(), JasperReportTemplateManager.declareApplicationTemplate(def("jasper-old", JRXML)).getId());
        assertEquals(PARAMS, paramNames(t));
        // The template is run by object, by id and by business id, and each run must fill the same
        // rows.
        filled(JasperReportTemplateManager.executeReport(t, params()).toByteArray(), true);
        filled(JasperReportTemplateManager.executeReport(t.getId(), params()).toByteArray(), true);
        filled(JasperReportTemplateManager.executeReport("jasper-old", params()).toByteArray(), true);
        assertEquals(t.getId(), JasperReportTemplateManager.getTemplateByIdentifier("template:" + t.getId()).getId());
        assertThrows(InvalidReportTemplateConfigurationException.class, () -> JasperReportTemplateManager.getTemplateByIdentifier("x:1"));
        checkReset(t, file, () -> JasperReportTemplateManager.resetParametersForReport(t));

        // a bundle run for the first time, with no transaction open
        JasperReportTemplate b = bundle("jasper old bundle");
        // The business id is saved so the last run can find the bundle by it.
        b.setBusinessId("jasper-old-bundle");
        JasperReportTemplate.getDataSetInstance().update(b);
        File folder = new File("mainTemplatesFolder/templateFolder/" + b.getId() + "_V1");
        filled(JasperReportTemplateManager.executeReport(b, params()).toByteArray(), true);
        // The folder is deleted before each later run, so every overload must write the bundle
        // file itself.
        FileUtils.deleteDirectory(folder);
        filled(JasperReportTemplateManager.executeReport(b.getId(), params()).toByteArray(), true);
        FileUtils.deleteDirectory(folder);
        filled(JasperReportTemplateManager.executeReport("jasper-old-bundle", params()).toByteArray(), true);
    }

    @Test
    public void generatesAJasperReportTemplateFromItsContext() throws Exception {
        ReportTemplateManager manager = ReportTemplateManager.getInstance();
        // jasper-jr comes from JasperReportsTestModule. Its context maps the business key i6 to
        // the owner parameter, so the generated report lists Apples only.
        ReportTemplate template = manager.newReportTemplate(ReportTemplateManager.getReportTemplateContext("jasper-jr"), "jasper jr");
        Long instance = manager.newReportInstance(template.getId(), "i6", "jasper").getId();
        filled(manager.generate(instance, new ReportGenerationConfig(ReportOutputFormat.PDF, null), null).toByteArray(), true);
        String html = filled(manager.generate(instance, new ReportGenerationConfig(ReportOutputFormat.HTML, null), null).toByteArray(), false);
        assertTrue(html, html.contains("<html"));

        // inside the caller's transaction, generating keeps what the caller wrote
        DIFRepositoryFactory.openTransaction();
        // The business key BANANA matches no jasper_item owner. The check is only that the row
        // written in this transaction survives generation and the commit.
        Long inside = manager.newReportInstance(template.getId(), "BANANA", "jasper inside").getId();
        manager.generate(inside, new ReportGenerationConfig(ReportOutputFormat.PDF, null), null);
        DIFRepositoryFactory.getSession().getTransaction().commit();
        assertEquals("BANANA", manager.getReportInstance(inside, false).getBusinessKey());
    }
}
