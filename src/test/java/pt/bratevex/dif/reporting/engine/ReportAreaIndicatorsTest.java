/*
 * Tests how ReportTemplateManager links dashboard indicators to template areas and instance areas.
 * Each test sets the "default" SQL template on the relevant DashboardManager. It then checks that
 * three places agree: the Indicator linked from the area, the manager's in-memory indicator map,
 * and the Indicator row stored in the database. An indicator's id is a prefix ("reportTemplate" or
 * "reportInstance") followed by the area id, and its stored JSON carries the querySQL. The tests
 * cover adding, deleting, cached and forced loading, copying, deleting whole templates or
 * instances, and export with import.
 */
package pt.bratevex.dif.reporting.engine;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import net.sf.json.JSONObject;
import pt.bratevex.dif.dataminer.definition.DashboardManager;
import pt.bratevex.dif.dataminer.definition.DashboardSQLTemplateData;
import pt.bratevex.dif.dataminer.definition.IIndicator;
import pt.bratevex.dif.dataminer.definition.IndicatorSQLImpl;
import pt.bratevex.dif.ddm.DashboardPersistenceBDImpl;
import pt.bratevex.dif.dem.managers.impl.model.data.Indicator;
import pt.bratevex.dif.dem.managers.impl.model.data.ReportInstance;
import pt.bratevex.dif.dem.managers.impl.model.data.ReportInstanceArea;
import pt.bratevex.dif.dem.managers.impl.model.data.ReportTemplate;
import pt.bratevex.dif.dem.managers.impl.model.data.ReportTemplateArea;
import pt.bratevex.dif.model.dataset.DataSet;

public class ReportAreaIndicatorsTest {

    private final ReportTemplateManager rtm = ReportTemplateManager.getInstance();

    /**
     * Lets loads call either the cached getter or the forcing getter of a manager through one
     * boolean.
     */
    private interface Get {
        DashboardManager get(boolean force) throws Exception;
    }

    /**
     * gone asserts that this returns null once the row is deleted.
     */
    private static Indicator row(String uniqueId) throws Exception {
        return new DataSet<Indicator>(Indicator.class).query().equals("uniqueId", uniqueId).singleValue();
    }

    /**
     * An added indicator takes its querySQL from this "default" entry, as the assertions on
     * querySQL show.
     */
    private static void sql(DashboardManager m, String sql) {
        m.getSqlTemplates().put("default", new DashboardSQLTemplateData(sql));
    }

    /**
     * The SQL is set on the template's manager right after creation, before any area gets an
     * indicator.
     */
    private ReportTemplate template(String sql) throws Exception {
        ReportTemplate t = rtm.newReportTemplate("orders", "indicators");
        sql(rtm.getDashboardManagerForReportTemplate(t.getId()), sql);
        return t;
    }

    /**
     * Reloads on each call and copies the areas into a list so they can be indexed. The tests
     * treat positions 0 and 1 as the same areas on every reload.
     */
    private List<ReportTemplateArea> tAreas(Long id) throws Exception {
        return new ArrayList<>(rtm.getReportTemplate(id, true).getReportTemplateAreas());
    }

    private List<ReportInstanceArea> iAreas(Long id) throws Exception {
        return new ArrayList<>(rtm.getReportInstance(id, true).getReportInstanceAreas());
    }

    /**
     * Checks four things: the linked indicator's id is prefix plus area id (for example
     * "reportTemplate" and 42 give "reportTemplate42"), the manager holds that id in the area
     * keyed by its own id, a stored row exists, and the row names this manager. It returns the
     * row's configuration parsed as JSON.
     */
    private static JSONObject held(DashboardManager m, String prefix, Long areaId, Indicator linked) throws Exception {
        String id = prefix + areaId;
        assertEquals(id, linked.getUniqueId());
        assertTrue(m.getAreas().get(m.getId()).getIndicators().containsKey(id));
        Indicator r = row(id);
        assertEquals(m.getId(), r.getManagerId());
        return JSONObject.fromObject(r.getConfiguration());
    }

    /**
     * The reverse of held: neither the manager's map nor the database has the id.
     */
    private static void gone(DashboardManager m, String id) throws Exception {
        assertFalse(m.getAreas().get(m.getId()).getIndicators().containsKey(id));
        assertNull(row(id));
    }

    /**
     * The template manager and the instance manager get different SQL, so each indicator's
     * querySQL shows which manager supplied it.
     */
    @Test
    public void addsIndicatorsFromTheManagersDefaultSql() throws Exception {
        ReportTemplate t = template("select 1 value");
        ReportInstance i = rtm.newReportInstance(t.getId(), "indicators");
        DashboardManager im = rtm.getDashboardManagerForReportInstance(i.getId());
        sql(im, "select 2 value");
        // The areas are read again after adding, so the linked indicator comes from storage and
        // not from the objects passed in.
        ReportTemplateArea ta = tAreas(t.getId()).get(1);
        ReportInstanceArea ia = iAreas(i.getId()).get(1);
        rtm.addIndicatorToReportTemplateArea(ta);
        rtm.addIndicatorToReportInstanceArea(ia);
        assertEquals("select 1 value", held(rtm.getDashboardManagerForReportTemplate(t.getId()), "reportTemplate", ta.getId(),
                tAreas(t.getId()).get(1).getIndicator()).getString("querySQL"));
        assertEquals("select 2 value", held(im, "reportInstance", ia.getId(), iAreas(i.getId()).get(1).getIndicator()).getString("querySQL"));
    }

    /**
     * Both template areas get indicators but only area 1's is deleted, so the test also proves
     * that area 0's indicator survives.
     */
    @Test
    public void deletesOnlyTheAreasIndicator() throws Exception {
        ReportTemplate t = template("select 1 value");
        ReportInstance i = rtm.newReportInstance(t.getId(), "indicators");
        sql(rtm.getDashboardManagerForReportInstance(i.getId()), "select 2 value");
        List<ReportTemplateArea> ta = tAreas(t.getId());
        rtm.addIndicatorToReportTemplateArea(ta.get(0));
        rtm.addIndicatorToReportTemplateArea(ta.get(1));
        ReportInstanceArea ia = iAreas(i.getId()).get(1);
        rtm.addIndicatorToReportInstanceArea(ia);
        rtm.deleteIndicatorFromReportTemplateArea(tAreas(t.getId()).get(1));
        rtm.deleteIndicatorFromReportInstanceArea(iAreas(i.getId()).get(1));
        DashboardManager tm = rtm.getDashboardManagerForReportTemplate(t.getId());
        gone(tm, "reportTemplate" + ta.get(1).getId());
        gone(rtm.getDashboardManagerForReportInstance(i.getId()), "reportInstance" + ia.getId());
        held(tm, "reportTemplate", ta.get(0).getId(), tAreas(t.getId()).get(0).getIndicator());
    }

    /**
     * Saves one indicator directly through the persistence layer, then reads the manager, which
     * must already hold it. It then saves a second indicator. The unforced getter still lacks the
     * second one, which shows the manager is kept after first use, and only get(true) picks it up.
     * The ids end with the manager id, so the two calls in the test write distinct rows.
     */
    private static void loads(String managerId, Get g) throws Exception {
        IndicatorSQLImpl first = new IndicatorSQLImpl(), later = new IndicatorSQLImpl();
        first.setId("indicators-1" + managerId);
        later.setId("indicators-2" + managerId);
        first.setManagerID(managerId);
        later.setManagerID(managerId);
        DashboardPersistenceBDImpl p = new DashboardPersistenceBDImpl();
        p.saveIndicatorConfiguration(first);
        Map<String, IIndicator> held = g.get(false).getAreas().get(managerId).getIndicators();
        assertTrue(held.containsKey(first.getId()));
        p.saveIndicatorConfiguration(later);
        assertFalse(g.get(false).getAreas().get(managerId).getIndicators().containsKey(later.getId()));
        assertTrue(g.get(true).getAreas().get(managerId).getIndicators().containsKey(later.getId()));
    }

    @Test
    public void loadsStoredIndicatorsOnFirstUseAndWhenForced() throws Exception {
        Long t = rtm.newReportTemplate("orders", "indicators").getId();
        Long i = rtm.newReportInstance(t, "indicators").getId();
        // The manager's area key is expected to be exactly this prefix plus the template or
        // instance id.
        loads("reportTemplateIndicadors" + t, f -> f ? rtm.getDashboardManagerForReportTemplate(t, true) : rtm.getDashboardManagerForReportTemplate(t));
        loads("reportInstanceIndicadors" + i, f -> f ? rtm.getDashboardManagerForReportInstance(i, true) : rtm.getDashboardManagerForReportInstance(i));
    }

    /**
     * The indicator is added to the template area before any instance exists. An instance's area 1
     * still gets its own indicator, keyed by its own area id, with the template's SQL. The same
     * holds for a copied instance and for a copied template, and area 0 stays without one in each.
     */
    @Test
    public void copiesGiveEachNewAreaItsOwnIndicator() throws Exception {
        ReportTemplate t = template("select 1 value");
        rtm.addIndicatorToReportTemplateArea(tAreas(t.getId()).get(1));
        Long i = rtm.newReportInstance(t.getId(), "indicators").getId();
        Long j = rtm.copyReportInstance(i, "indicators copy").getId();
        for (Long x : new Long[] {i, j}) {
            List<ReportInstanceArea> a = iAreas(x);
            assertNull(a.get(0).getIndicator());
            assertEquals("select 1 value", held(rtm.getDashboardManagerForReportInstance(x), "reportInstance", a.get(1).getId(),
                    a.get(1).getIndicator()).getString("querySQL"));
        }
        Long u = rtm.copyReportTemplate(ReportTemplateManager.getReportTemplateContext("orders"), "indicators copy", t.getId()).getId();
        List<ReportTemplateArea> a = tAreas(u);
        assertNull(a.get(0).getIndicator());
        assertEquals("select 1 value", held(rtm.getDashboardManagerForReportTemplate(u), "reportTemplate", a.get(1).getId(),
                a.get(1).getIndicator()).getString("querySQL"));
    }

    /**
     * Area ids are captured before deleting, since the template and instance read as null
     * afterwards. The managers are still fetched by id to check that their maps were cleared.
     */
    @Test
    public void deletingTemplatesAndInstancesRemovesTheirIndicators() throws Exception {
        ReportTemplate t = template("select 1 value");
        ReportTemplateArea ta = tAreas(t.getId()).get(1);
        rtm.addIndicatorToReportTemplateArea(ta);
        Long i = rtm.newReportInstance(t.getId(), "indicators").getId();
        Long ia = iAreas(i).get(1).getId();
        rtm.deleteReportInstance(i);
        assertNull(rtm.getReportInstance(i, false));
        gone(rtm.getDashboardManagerForReportInstance(i), "reportInstance" + ia);
        rtm.deleteReportTemplate(t.getId());
        assertNull(rtm.getReportTemplate(t.getId(), false));
        gone(rtm.getDashboardManagerForReportTemplate(t.getId()), "reportTemplate" + ta.getId());
    }

    /**
     * The imported area's stored JSON must equal the source's with only id and managerID replaced,
     * so any other field that import changes fails the comparison.
     */
    @Test
    public void exportAndImportCarryAreaIndicators() throws Exception {
        ReportTemplate t = template("select 'indicators' value");
        ReportTemplateArea ta = tAreas(t.getId()).get(1);
        rtm.addIndicatorToReportTemplateArea(ta);
        Long u = rtm.importReportTemplate(ReportTemplateManager.getReportTemplateContext("orders"), "indicators import",
                rtm.exportReportTemplate(t.getId())).getId();
        List<ReportTemplateArea> a = tAreas(u);
        assertNull(a.get(0).getIndicator());
        DashboardManager m = rtm.getDashboardManagerForReportTemplate(u);
        String id = "reportTemplate" + a.get(1).getId();
        JSONObject expected = JSONObject.fromObject(row("reportTemplate" + ta.getId()).getConfiguration())
                .element("id", id).element("managerID", m.getId());
        assertEquals(expected.toString(), held(m, "reportTemplate", a.get(1).getId(), a.get(1).getIndicator()).toString());
    }
}
