/*
 * Registers two things for the generation tests: a report context with id "generation-report", and
 * a stub PDF signer under the id "generation-sign". For each new template, the context adds four
 * areas by position. These are a FreeMarker area fed by two named SQLs, one of them on a second H2
 * database; a private HTML area; an HTML area with EN and PT translations; and a chart area.
 * Template variables are built from the instance's business key. translateFinalResults returns a
 * map holding only a summary line.
 */
package pt.bratevex.dif.reporting.engine;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;
import pt.bratevex.dif.dem.managers.impl.model.data.*;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.institutional.business.IBusinessDigitalSignature;
import pt.bratevex.dif.reporting.engine.types.AreaType;
import pt.bratevex.dif.reporting.engine.types.ReportTemplateContextID;
import pt.bratevex.utils.common.IBeanAttributes;
import pt.bratevex.utils.ioc.modules.IIoCModule;
import pt.bratevex.utils.ioc.modules.IoCBinder;

public class ReportGenerationTestModule implements IIoCModule {

    /**
     * Shared with ReportGenerationTest, which creates and fills the table there. DB_CLOSE_DELAY=-1
     * keeps the data between connections.
     */
    static final String SECOND_URL = "jdbc:h2:mem:generationsecond;DB_CLOSE_DELAY=-1";

    @Override
    public void configure(IoCBinder binder) {
        ReportTemplateManager.addBind(Context.class, binder);
        // withId lets a generation config pick this signer by the same string.
        binder.bind(IBusinessDigitalSignature.class, Signer.class).withId("generation-sign");
    }

    public static class Signer implements IBusinessDigitalSignature {

        public boolean getReadyToUse() {
            return true;
        }

        /**
         * Returns a fake result: "signed ", the file name, a space, and the first four bytes
         * decoded as text, which is "%PDF" for a PDF. Input shorter than four bytes throws.
         */
        public ByteArrayOutputStream signPDF(byte[] pdf, String fileName, boolean visible) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.writeBytes(("signed " + fileName + " " + new String(pdf, 0, 4)).getBytes());
            return out;
        }
    }

    @ReportTemplateContextID("generation-report")
    public static class Context extends AbstractFreeMarkerReportTemplateContext {

        /**
         * A 4x4 black PNG as a data URI, built once when the class loads. An IOException is
         * rethrown unchecked and fails class initialisation.
         */
        static final String IMG = png();

        private static String png() {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", out);
                return "data:image/png;base64," + Base64.getEncoder().encodeToString(out.toByteArray());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        protected List<AreaType> buildAvailableAreaTypes() {
            return Arrays.asList(AreaType.values());
        }

        @Override
        public void addDefaultAreasToTemplate(ReportTemplate t) throws DataSetException {
            ReportTemplateArea fm = area(t, AreaType.FREE_MARKER, 1, "Rows",
                    "<#list rows as r>[${r.name}]</#list><#list remote as s>{${s.label}}</#list>@${areaPosition} ${who}");
            SqlDataSource ds = new SqlDataSource();
            ds.setUrl(SECOND_URL);
            ds.setUserName("generation");
            ds.setPassword("pw4");
            ds.setDialect("H2");
            DIFRepositoryFactory.getSession().save(ds);
            // The rows SQL is given no data source, while the remote SQL runs on the second
            // database through ds.
            sql(fm, "rows", "select name from generation_row where business_key = ':businessKey' order by id", null);
            sql(fm, "remote", "select label from generation_second", ds);
            // Secret is flagged private, so it appears only when private content is included.
            area(t, AreaType.HTML, 2, "Secret", "<p>Secret one two three</p>").setPrivate_(true);
            ReportTemplateArea intro = area(t, AreaType.HTML, 3, "Intro", "<p>Intro own</p>");
            // One translation each for EN and PT, with the language appended to both title and
            // content, for example "<p>Intro PT</p>".
            for (String language : new String[] {"EN", "PT"}) {
                ReportTemplateAreaTrans trans = new ReportTemplateAreaTrans();
                trans.setReportTemplateArea(intro);
                trans.setLanguage(language);
                trans.setTitle("Introdução ao relatório " + language);
                trans.setContent("<p>Intro " + language + "</p>");
                getDBService().getReportTemplateAreaTransDataSet().insert(trans);
            }
            area(t, AreaType.CHART, 4, "Chart", "<p>chart</p>");
        }

        private ReportTemplateArea area(ReportTemplate t, AreaType type, long position, String title, String content)
                throws DataSetException {
            ReportTemplateArea area = new ReportTemplateArea();
            area.setReportTemplate(t);
            area.setType(type.getDBRepresentation());
            area.setPosition(position);
            area.setTitle(title);
            area.setContent(content);
            return getDBService().getReportTemplateAreaDataSet().insert(area);
        }

        /**
         * ds may be null, as for the rows SQL.
         */
        private void sql(ReportTemplateArea area, String name, String sql, SqlDataSource ds) throws DataSetException {
            ReportTemplateAreaSql areaSql = new ReportTemplateAreaSql();
            areaSql.setReportTemplateArea(area);
            areaSql.setName(name);
            areaSql.setSql(sql);
            areaSql.setSqlDataSource(ds);
            getDBService().getReportTemplateAreaSqlDataSet().insert(areaSql);
        }

        @Override
        public IBeanAttributes getReportInstanceAssociatedBusinessObjectByID(String businessKey) {
            GenericBeanAttributes object = new GenericBeanAttributes();
            object.put("key", businessKey);
            return object;
        }

        @Override
        public Map<String, Object> getContextVarsForBusinessObject(IBeanAttributes object) {
            Map<String, Object> vars = new HashMap<String, Object>();
            vars.put("key", ((GenericBeanAttributes) object).get("key"));
            vars.put("who", "Who " + vars.get("key"));
            vars.put("img", IMG);
            return vars;
        }

        @Override
        public Map<String, Object> translateFinalResults(Map<String, Object> results) {
            return Collections.singletonMap("summary",
                    "Summary of " + results.get("who") + ": " + ((List<?>) results.get("reportAreas")).size() + " areas");
        }

        @Override
        public Map<String, String> getSQLTemplates() {
            return new HashMap<String, String>();
        }

        @Override
        public String getTemplateURL() {
            return "generation/page.ftl";
        }
    }
}
