/*
 * Exercises the report template lifecycle in ReportTemplateManager: creating templates from a
 * context, copying, deleting, exporting and importing them, creating, copying and deleting report
 * instances, ordering instance areas, and session grants. The reflection helpers get, of, sum and
 * list turn beans into pipe-separated strings, so whole area trees can be compared with one
 * assertEquals. One base template is built once in createBaseTemplate and shared by the tests.
 * Every test adds rows to the same store, so row counts are checked as differences from a count
 * taken inside the same test.
 */
package pt.bratevex.dif.reporting.engine;

import static org.junit.Assert.*;

import java.util.*;
import java.util.function.*;

import net.sf.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;

import pt.bratevex.dif.controller.interfaces.*;
import pt.bratevex.dif.dem.managers.impl.model.IReportManagerService;
import pt.bratevex.dif.dem.managers.impl.model.data.*;
import pt.bratevex.dif.model.dataset.DataSet;
import pt.bratevex.dif.reporting.engine.exceptions.InvalidReportTemplateConfigurationException;

public class ReportTemplateLifecycleTest {

	/**
	 * Expected sum of the four default areas from the lifecycle-fm context, in position order 1,
	 * 2, 3, 5 even though they are inserted as 5, 1, 2, 3. Each entry is
	 * Position|Title|showTitle|private|customizable|mandatory|Content|Type|Language|MaxSize|
	 * followed by its sorted children. For example, Intro is
	 * 1|Intro|true|false|true|true|hi|HTML|EN|10| followed by its PT translation and its s1 SQL.
	 * The TreeSet puts "PT|..." before "s1|..." because uppercase sorts before lowercase.
	 */
	private static final String AREAS = "[1|Intro|true|false|true|true|hi|HTML|EN|10|[PT|IntroPT|PT!|, s1|select 1|], "
			+ "2|Data|false|true|false|true|null|FM|PT|20|[EN|DataEN|EN!|, s2|select 2|], "
			+ "3|Note|false|false|true|false|null|HTML|PT|30|[], 5|Outro|true|false|false|true|null|HTML|EN|50|[]]";

	private static final ReportTemplateManager M = ReportTemplateManager.getInstance();

	/**
	 * The manager's own data service, so direct updates and row counts hit the same store the
	 * manager uses.
	 */
	private static final IReportManagerService DB = M.dbService;

	private static ReportTemplate base;

	private static List<String> baseAreas;

	@BeforeClass
	public static void createBaseTemplate() throws Exception {
		// Built in the lifecycle-fm context, so it gets the four default areas. The template URL
		// is then saved and the template reloaded by id with the flag true before its areas are
		// read.
		base = M.newReportTemplate("lifecycle-fm", "lifecycle-base");
		base.setTemplateUrl("lifecycle/page.ftl");
		DB.getReportTemplateDataSet().update(base);
		base = M.getReportTemplate(base.getId(), true);
		// Area ids as "id|" strings. They show that copies get fresh area rows and that instance
		// areas point back to these.
		baseAreas = list(base.getReportTemplateAreas(), "Id");
	}

	/**
	 * Walks a dot path, calling one getter per segment: "get" is prefixed unless the segment
	 * already starts with "is". So "ReportTemplateArea.Id" calls getReportTemplateArea().getId(),
	 * and "isPrivate_" calls isPrivate_(). A null in the middle of the path throws.
	 */
	private static Object get(Object o, String path) throws Exception {
		for (String p : path.split("\\.")) {
			o = o.getClass().getMethod((p.startsWith("is") ? "" : "get") + p).invoke(o);
		}
		return o;
	}

	/**
	 * Appends each space-separated property followed by "|", with null printed as "null". For
	 * example "Name Sql" on the first SQL row gives "s1|select 1|".
	 */
	private static String of(Object o, String properties) throws Exception {
		String s = "";
		for (String p : properties.split(" ")) {
			s += get(o, p) + "|";
		}
		return s;
	}

	/**
	 * Serves both template and instance areas by building the child getters from the class simple
	 * name, for example ReportTemplateAreaTranses and ReportTemplateAreaSqls. Children go into a
	 * TreeSet, so their storage order doesn't matter. Areas keep the collection's order, so a
	 * match with AREAS also checks the position ordering.
	 */
	private static String sum(Collection<?> areas) throws Exception {
		List<String> r = new ArrayList<String>();
		for (Object a : areas) {
			Set<String> kids = new TreeSet<String>();
			String kind = a.getClass().getSimpleName();
			for (Object t : (Collection<?>) get(a, kind + "Transes")) {
				kids.add(of(t, "Language Title Content"));
			}
			for (Object q : (Collection<?>) get(a, kind + "Sqls")) {
				kids.add(of(q, "Name Sql"));
			}
			r.add(of(a, "Position Title isShowTitle isPrivate_ isCustomizable isMandatory Content Type Language MaxSize") + kids);
		}
		return r.toString();
	}

	private static List<String> list(Collection<?> rows, String properties) throws Exception {
		List<String> r = new ArrayList<String>();
		for (Object o : rows) {
			r.add(of(o, properties));
		}
		return r;
	}

	/**
	 * With no pair, counts every row. Otherwise it counts rows where field eq[0] equals eq[1].
	 */
	private static int count(DataSet<?> ds, String... eq) throws Exception {
		return (eq.length == 0 ? ds.query() : ds.query().equals(eq[0], eq[1])).asList().size();
	}

	private static IReportTemplateContext ctx(String id) {
		return ReportTemplateManager.getReportTemplateContext(id);
	}

	@Test
	public void newReportTemplateByContextOrIdStoresContextTypeAndDefaultAreas() throws Exception {
		// The overload taking the context object and the one taking the context id must give
		// identical results.
		for (ReportTemplate t : Arrays.asList(M.newReportTemplate(ctx("lifecycle-fm"), "lifecycle-new"),
				M.newReportTemplate("lifecycle-fm", "lifecycle-new"))) {
			assertEquals("lifecycle-fm|FM|lifecycle-new|", of(t, "ContextClassId Type Name"));
			assertEquals(AREAS, sum(t.getReportTemplateAreas()));
		}
	}

	@Test
	public void copyReportTemplateCopiesAreasAndStoresNothingForAnIncompatibleContext() throws Exception {
		// The copy takes the target context id but keeps the source's FM type and template URL.
		ReportTemplate copy = M.copyReportTemplate(ctx("orders"), "lifecycle-copy", base.getId());
		assertEquals("orders|FM|lifecycle-copy|lifecycle/page.ftl|", of(copy, "ContextClassId Type Name TemplateUrl"));
		assertEquals(AREAS, sum(copy.getReportTemplateAreas()));
		// The copied areas are new rows, sharing no id with the base template's areas.
		assertTrue(Collections.disjoint(baseAreas, list(copy.getReportTemplateAreas(), "Id")));
		// lifecycle-html lacks FM areas; lifecycle-jr offers all area types but is of JasperReport type
		for (String target : new String[] {"lifecycle-html", "lifecycle-jr"}) {
			// Each rejected copy must throw, and must leave no template row under the new name.
			try {
				M.copyReportTemplate(ctx(target), "lifecycle-badcopy", base.getId());
				fail(target);
			} catch (InvalidReportTemplateConfigurationException e) {
				assertEquals(target, 0, count(DB.getReportTemplateDataSet(), "name", "lifecycle-badcopy"));
			}
		}
	}

	/**
	 * Counts rows in the template, area, translation and SQL tables, in that order, minus the
	 * matching offset.
	 */
	private static List<Integer> rows(int... less) throws Exception {
		DataSet<?>[] sets = {DB.getReportTemplateDataSet(), DB.getReportTemplateAreaDataSet(),
				DB.getReportTemplateAreaTransDataSet(), DB.getReportTemplateAreaSqlDataSet()};
		List<Integer> r = new ArrayList<Integer>();
		for (int i = 0; i < 4; i++) {
			r.add(count(sets[i]) - less[i]);
		}
		return r;
	}

	@Test
	public void deleteReportTemplateRemovesAreasTranslationsAndSqlsAndIgnoresUnknownIds() throws Exception {
		Long id = M.newReportTemplate("lifecycle-fm", "lifecycle-del").getId();
		// One template, four areas, and two translations and two SQL rows (Intro and Data) come
		// from the new template. So rest is what should remain once it is deleted.
		List<Integer> rest = rows(1, 4, 2, 2);
		M.deleteReportTemplate(id);
		// An id with no template must be ignored, so the totals must still match afterwards.
		M.deleteReportTemplate(-3L);
		assertEquals(rest, rows(0, 0, 0, 0));
	}

	@Test
	public void importOfAnExportIsANewTemplateWithTheSameContent() throws Exception {
		// Serialising to text and parsing back puts the import through the same form an exported
		// file would have.
		JSONObject json = JSONObject.fromObject(M.exportReportTemplate(base.getId()).toString());
		ReportTemplate imported = M.importReportTemplate(ctx("lifecycle-fm"), "lifecycle-imp", json);
		assertEquals("lifecycle-fm|FM|lifecycle-imp|lifecycle/page.ftl|", of(imported, "ContextClassId Type Name TemplateUrl"));
		// The export writes null texts as "", which the import keeps
		assertEquals(AREAS, sum(imported.getReportTemplateAreas()).replace("||", "|null|"));
		assertTrue(Collections.disjoint(baseAreas, list(imported.getReportTemplateAreas(), "Id")));
	}

	@Test
	public void newReportInstanceCopiesTemplateAreasAndTakesTheContextTitle() throws Exception {
		// Three overloads are used: a plain title; key K1 with a default title, where the context
		// supplies "Title of K1"; and key K2, where the context returns null so "Default" is kept.
		// The plain instance has a null business key.
		List<ReportInstance> all = Arrays.asList(M.newReportInstance(base.getId(), "lifecycle-plain"),
				M.newReportInstance(base.getId(), "K1", "Default"), M.newReportInstance(base.getId(), "K2", "Default"));
		assertEquals("[lifecycle-plain|null|, Title of K1|K1|, Default|K2|]", list(all, "Title BusinessKey").toString());
		Set<ReportInstanceArea> areas = all.get(0).getReportInstanceAreas();
		assertEquals(AREAS, sum(areas));
		// Instance areas reference the template areas in the same order as the base template's
		// area list.
		assertEquals(baseAreas, list(areas, "ReportTemplateArea.Id"));
		try {
			// HtmlOnly inherits FM's default areas, including the FM-type Data area, but offers
			// only HTML. So creating an instance from it throws, and no instance row is stored.
			M.newReportInstance(M.newReportTemplate("lifecycle-html", "lifecycle-htmlonly").getId(), "lifecycle-badinst");
			fail();
		} catch (InvalidReportTemplateConfigurationException e) {
			assertEquals(0, count(DB.getReportInstanceDataSet(), "title", "lifecycle-badinst"));
		}
	}

	@Test
	public void copyReportInstanceCopiesTheInstanceAreas() throws Exception {
		Long id = M.newReportInstance(base.getId(), "lifecycle-orig").getId();
		// EN areas in position order are Intro (1) and Outro (5), so index 1 is Outro. It is
		// edited so the copies must carry changed instance content, not just the template's.
		ReportInstanceArea outro = M.getReportInstanceAreas(id, "EN").get(1);
		outro.setContent("<p>bye</p>");
		DB.getReportInstanceAreaDataSet().update(outro);
		// Reloaded after the update so the compared areas include the edited Outro content.
		Set<ReportInstanceArea> areas = M.getReportInstance(id, true).getReportInstanceAreas();

		List<ReportInstance> all = Arrays.asList(M.copyReportInstance(id, "lifecycle-c1"),
				M.copyReportInstance(id, "K1", "Default"), M.copyReportInstance(id, "K2", "Default"));
		assertEquals("[lifecycle-c1|null|, Title of K1|K1|, Default|K2|]", list(all, "Title BusinessKey").toString());
		for (ReportInstance c : all) {
			// Each copy matches the edited original area for area. It has fresh ids and still
			// points at the base template areas.
			assertEquals(sum(areas), sum(c.getReportInstanceAreas()));
			assertTrue(Collections.disjoint(list(areas, "Id"), list(c.getReportInstanceAreas(), "Id")));
			assertEquals(baseAreas, list(c.getReportInstanceAreas(), "ReportTemplateArea.Id"));
		}
	}

	@Test
	public void deleteReportInstanceRemovesItsAreasAndIgnoresUnknownIds() throws Exception {
		Long id = M.newReportInstance(base.getId(), "lifecycle-delinst").getId();
		// Both counts are taken after the new instance exists, so deleting it must remove exactly
		// one instance and its four areas.
		int instances = count(DB.getReportInstanceDataSet()), areas = count(DB.getReportInstanceAreaDataSet());
		M.deleteReportInstance(id);
		M.deleteReportInstance(-3L);
		assertNull(M.getReportInstance(id, false));
		// Compared as one string so a failure shows both counts together.
		assertEquals(instances - 1 + " " + (areas - 4), count(DB.getReportInstanceDataSet()) + " " + count(DB.getReportInstanceAreaDataSet()));
	}

	@Test
	public void instanceAreasNextPositionAndMissingMandatoryAreas() throws Exception {
		// A second instance of the same template, so areas from another instance must not affect
		// this one's next position.
		M.newReportInstance(base.getId(), "lifecycle-other");
		Long id = M.newReportInstance(base.getId(), "lifecycle-areas").getId();
		ReportInstanceArea intro = M.getReportInstanceAreas(id, null).get(0);
		// Moving Intro to 9 gives the order Data 2, Note 3, Outro 5, Intro 9, and next position
		// 10, which is the highest position plus one.
		intro.setPosition(9L);
		DB.getReportInstanceAreaDataSet().update(intro);
		assertEquals("[Data|, Note|, Outro|, Intro|]", list(M.getReportInstanceAreas(id, null), "Title").toString());
		assertEquals("[Outro|, Intro|]", list(M.getReportInstanceAreas(id, "EN"), "Title").toString());
		assertEquals(Long.valueOf(10), M.getReportInstanceNextPosition(id));
		// Only Outro is reported. Intro is mandatory but has content "hi", Note is not mandatory,
		// and Data, though mandatory with null content, is not listed either.
		assertEquals("[Outro|]", list(M.isMandatoryAreasFilled(id), "Title").toString());
		// lifecycle-jr adds no areas, so an instance of it has none and its next position is 1.
		Long empty = M.newReportInstance(M.newReportTemplate("lifecycle-jr", "lifecycle-empty").getId(), "lifecycle-empty").getId();
		assertEquals(Long.valueOf(1), M.getReportInstanceNextPosition(empty));
	}

	/**
	 * Minimal session backed by the map itself. Tests flip logged and user, and getUser returns a
	 * user that reads the user field each time it is called.
	 */
	private static class Session extends HashMap<String, Object> implements IDIFSession {
		boolean logged;
		String user = "u1";
		public boolean isLogged() { return logged; }
		public Object getAttribute(String name) { return get(name); }
		public void addAttribute(String name, Object value) { put(name, value); }
		public IDIFUser getUser() { return () -> user; }
	}

	@Test
	public void sessionGrantsHoldOnlyForTheGrantedKindIdAndLoggedUser() {
		// The grants and checks lists line up by index: edit instance, edit template, preview
		// instance.
		List<BiConsumer<IDIFSession, Long>> grants = Arrays.asList(M::authorizeEditOfReportInstance,
				M::authorizeEditOfReportTemplate, M::authorizePreviewOfReportInstance);
		List<BiPredicate<IDIFSession, Long>> checks = Arrays.asList(M::canEditReportInstance,
				M::canEditReportTemplate, M::canPreviewReportInstance);
		for (int i = 0; i < 3; i++) {
			Session s = new Session();
			BiPredicate<IDIFSession, Long> can = checks.get(i);
			// Granted while not logged in, then granted with a null id while logged in. Neither
			// may let the check pass for id 7.
			grants.get(i).accept(s, 7L);
			s.logged = true;
			grants.get(i).accept(s, null);
			assertFalse(can.test(s, 7L));
			grants.get(i).accept(s, 7L);
			for (int j = 0; j < 3; j++) {
				// After a real grant, only the check of the same kind passes.
				assertEquals(i == j, checks.get(j).test(s, 7L));
			}
			// A grant for id 7 doesn't cover another id or a null id, nor a different user, nor a
			// session that is no longer logged in.
			assertFalse(can.test(s, 8L) || can.test(s, null));
			s.user = "u2";
			assertFalse(can.test(s, 7L));
			s.user = "u1";
			s.logged = false;
			assertFalse(can.test(s, 7L));
		}
	}
}
