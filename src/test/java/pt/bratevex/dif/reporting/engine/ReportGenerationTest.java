/*
 * Tests full report generation against the "generation-report" context of
 * ReportGenerationTestModule. A one-time setup fills a second in-memory H2 database and the
 * repository with rows keyed by business key. It then creates one template and one instance for
 * key generation-A, which all tests share. The tests cover area previews, HTML output with and
 * without private areas, PDF rendering with a watermark and with signing, and storing the output
 * as a document. They also cover business variables and the survey status caching of
 * AbstractReportSurveyHelper.
 */
package pt.bratevex.dif.reporting.engine;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import pt.bratevex.comquest.business.utils.IPendingSurveyStatus;
import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;
import pt.bratevex.dif.dem.managers.impl.model.data.ReportInstance;
import pt.bratevex.dif.dem.managers.impl.model.data.ReportInstanceArea;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.reporting.engine.types.ReportOutputFormat;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;

public class ReportGenerationTest {

    private static ReportTemplateManager manager;

    private static Long templateId, instanceId;

    @BeforeClass
    public static void createReport() throws Exception {
        // DB_CLOSE_DELAY=-1 in this URL keeps the in-memory data after the connection closes, so
        // generation can read it later.
        Connection second = DriverManager.getConnection(ReportGenerationTestModule.SECOND_URL, "generation", "pw4");
        second.createStatement().execute("create table generation_second (label varchar(20))");
        second.createStatement().execute("insert into generation_second values ('remote')");
        second.close();
        DIFRepositoryFactory.openTransaction();
        Connection repository = DIFRepositoryFactory.getSession().connection();
        repository.createStatement().execute("create table generation_row (id int auto_increment, business_key varchar(20), name varchar(20))");
        // The last key, generation-'Q$1, is written with a doubled quote in SQL. It holds a quote
        // and a dollar sign so that :businessKey substitution is tested with both. For
        // generation-A, alpha (id 1) comes before beta (id 3).
        repository.createStatement().execute(
                "insert into generation_row (business_key, name) values ('generation-A', 'alpha'), ('generation-B', 'gamma'), ('generation-A', 'beta'), ('generation-''Q$1', 'quoted')");
        DIFRepositoryFactory.getSession().getTransaction().commit();
        manager = ReportTemplateManager.getInstance();
        templateId = manager.newReportTemplate("generation-report", "Generation Template").getId();
        instanceId = manager.newReportInstance(templateId, "generation-A", "Generation Report").getId();
    }

    /**
     * Keys the instance areas by title. The context's four titles are distinct, so none overwrite
     * another.
     */
    private static Map<String, ReportInstanceArea> areas(Long instanceId) throws Exception {
        Map<String, ReportInstanceArea> areas = new HashMap<String, ReportInstanceArea>();
        for (ReportInstanceArea area : manager.getReportInstance(instanceId, true).getReportInstanceAreas()) {
            areas.put(area.getTitle(), area);
        }
        return areas;
    }

    /**
     * HTML preview of one area. A null language or a null limit leaves that setting unset.
     */
    private static String preview(ReportInstanceArea area, String language, Long limit) throws Exception {
        ReportGenerationConfig config = new ReportGenerationConfig(ReportOutputFormat.HTML, language);
        config.setSizeLimitForPrivateContent(limit);
        return manager.previewReportInstanceArea(area, config, null);
    }

    /**
     * For PDF_SIGNED the output's text is the stub signer's line.
     */
    private static String html(ReportGenerationConfig config) throws Exception {
        return manager.generate(instanceId, config, null).toString();
    }

    @Test
    public void previewsAreasWithTranslationsLimitsAndSqls() throws Exception {
        Map<String, ReportInstanceArea> areas = areas(instanceId);
        ReportInstanceArea intro = areas.get("Intro");
        assertEquals("<p>Intro EN</p>", preview(intro, "en", null));
        assertEquals("<p>Intro own</p>", preview(intro, "FR", null));
        assertEquals("<p>Intro PT</p>", preview(intro, null, null));
        // "Secret one" is exactly 10 characters, so with a limit of 10 the private text ends at
        // "one..." and "two" is cut off.
        String secret = preview(areas.get("Secret"), null, 10L);
        assertTrue(secret, secret.contains("<p>Secret one...</p>") && !secret.contains("two"));
        // The content is replaced with markup to check that the b and br tags survive under a
        // limit of 100, ignoring whitespace.
        areas.get("Secret").setContent("<p>Secret <b>one</b><br>two</p>");
        secret = preview(areas.get("Secret"), null, 100L);
        assertTrue(secret, secret.replaceAll("\\s", "").contains("<p>Secret<b>one</b><br>two</p>"));
        // The expected text is built from four parts: alpha and beta from the repository, remote
        // from the second database, @1 from areaPosition, and who from the context variables.
        assertEquals("[alpha][beta]{remote}@1 Who generation-A", preview(areas.get("Rows"), null, null));
        // The extra map overrides who, so "Given" replaces "Who generation-A".
        assertEquals("[alpha][beta]{remote}@1 Given", manager.previewReportInstanceArea(areas.get("Rows"),
                new ReportGenerationConfig(ReportOutputFormat.HTML, null), null, Collections.singletonMap("who", "Given")));
        // An instance for the quoted key must match only its own row, so the quote and the $ reach
        // the SQL as literal characters.
        Long quoted = manager.newReportInstance(templateId, "generation-'Q$1", "Quoted").getId();
        assertEquals("[quoted]{remote}@1 Who generation-'Q$1", preview(areas(quoted).get("Rows"), null, null));
        // A CHART area previews as null.
        assertNull(preview(areas.get("Chart"), null, null));
    }

    /**
     * Without private content, Secret is left out and the summary counts 2 areas (Rows and Intro).
     * With it, the count is 3, in position order Rows, Secret, Intro, and Chart never appears.
     */
    @Test
    public void generatesHtmlInOrderWithPrivateAreasOnRequestAndStoresContent() throws Exception {
        ReportGenerationConfig config = new ReportGenerationConfig(ReportOutputFormat.HTML, null);
        String html = html(config);
        assertTrue(html, html.contains("Summary of Who generation-A: 2 areas"));
        assertTrue(html, html.indexOf("[alpha][beta]") < html.indexOf("Intro PT"));
        assertFalse(html, html.contains("Secret") || html.contains("Chart"));

        config.setIncludePrivateContent(true);
        // With createReport set, each area's generated content is stored and read back below, and
        // Chart stores none.
        config.setCreateReport(true);
        html = html(config);
        assertTrue(html, html.contains("3 areas"));
        assertTrue(html, html.indexOf("[alpha][beta]") < html.indexOf("Secret one two three") &&
                html.indexOf("Secret one two three") < html.indexOf("Intro PT"));
        Map<String, ReportInstanceArea> areas = areas(instanceId);
        assertEquals("[alpha][beta]{remote}@1 Who generation-A", areas.get("Rows").getGeneratedContent());
        assertEquals("<p>Intro PT</p>", areas.get("Intro").getGeneratedContent());
        assertNull(areas.get("Chart").getGeneratedContent());
    }

    @Test
    public void rendersPdfWithImageAndWatermarkOnEveryPageAndSigns() throws Exception {
        // More than one page is required, so the watermark check runs on several pages. An image
        // object must also be present in the raw bytes.
        ReportGenerationConfig config = new ReportGenerationConfig(ReportOutputFormat.PDF, "EN");
        config.setWatermakerText("GENERATIONMARK");
        byte[] pdf = manager.generate(instanceId, config, null).toByteArray();
        PdfReader reader = new PdfReader(pdf);
        assertTrue(reader.getNumberOfPages() > 1);
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            assertTrue("page " + page, new PdfTextExtractor(reader).getTextFromPage(page).contains("GENERATIONMARK"));
        }
        assertTrue(new PdfTextExtractor(reader).getTextFromPage(1).contains("Introdução ao relatório EN"));
        assertTrue(new String(pdf, "ISO-8859-1").contains("/Subtype/Image"));

        config = new ReportGenerationConfig(ReportOutputFormat.PDF_SIGNED, null);
        config.setBusinessDigitalSignaturId("generation-sign");
        // The stub signer's output is "signed", the file name, and the first four bytes of the
        // PDF. The name is the template title, the instance id and ".pdf", for example "Generation
        // Template7.pdf" for instance 7.
        assertEquals("signed Generation Template" + instanceId + ".pdf %PDF", html(config));
    }

    /**
     * With false, no document id appears on the result or on the instance. With true, the instance
     * gets a document named after the instance title, with the format name as its extension. Its
     * bytes must equal a fresh generation.
     */
    @Test
    public void storesTheDocumentOnlyWhenAsked() throws Exception {
        ReportGenerationConfig config = new ReportGenerationConfig(ReportOutputFormat.HTML, null);
        assertNull(manager.generate(instanceId, config, null, false).getDocumentId());
        assertNull(manager.getReportInstance(instanceId, false).getDocumentId());

        manager.generate(instanceId, config, null, true);
        Long documentId = manager.getReportInstance(instanceId, false).getDocumentId();
        DocumentRepositoryEntry document = DIFIoCRegistry.getRegistry().getImplementation(IDocumentRepositoryManager.class)
                .getDocument(documentId);
        assertEquals("Generation Report", document.getName());
        assertEquals("Generation Report.HTML", document.getFileName());
        assertEquals(html(config), new String(document.getBytes()));
    }

    @Test
    public void givesBusinessVarsOfTheInstanceKey() throws Exception {
        ReportInstance instance = manager.getReportInstance(instanceId, false);
        assertEquals("Who generation-A", manager.getBusinessVars(instance).get("who"));
    }

    /**
     * Counts calls to the two-argument factory. The first request for rows creates a status (1),
     * and the repeat and hasSurvey reuse it. Intro has a survey id, so it is created (2), but its
     * status returns null, so hasSurvey is false. Secret has no survey id and creates nothing.
     * Asking for rows again creates a new status (3), so only the area last asked for stays
     * cached.
     */
    @Test
    public void cachesSurveyStatusPerAreaAndSkipsAreasWithoutSurvey() throws Exception {
        Map<String, ReportInstanceArea> areas = areas(instanceId);
        ReportInstanceArea rows = areas.get("Rows"), intro = areas.get("Intro");
        // Survey ids are set on the template areas, and Secret gets none.
        rows.getReportTemplateArea().setSurveyId(1L);
        intro.getReportTemplateArea().setSurveyId(2L);
        int[] calls = {0};
        AbstractReportSurveyHelper helper = new AbstractReportSurveyHelper(null) {
            protected IPendingSurveyStatus getNewSurveyStatusForArea(ReportInstanceArea area) {
                return null;
            }

            protected IPendingSurveyStatus getNewSurveyStatusForArea(ReportInstanceArea area, Boolean create) {
                calls[0]++;
                return () -> area == rows ? "survey" : null;
            }
        };
        IPendingSurveyStatus status = helper.getSurveyStatus(rows);
        assertSame(status, helper.getSurveyStatus(rows));
        assertTrue(helper.hasSurvey(rows));
        assertEquals(1, calls[0]);
        assertFalse(helper.hasSurvey(intro));
        assertEquals(2, calls[0]);
        assertNull(helper.getSurveyStatus(areas.get("Secret")));
        assertEquals(2, calls[0]);
        helper.getSurveyStatus(rows);
        assertEquals(3, calls[0]);
    }
}
