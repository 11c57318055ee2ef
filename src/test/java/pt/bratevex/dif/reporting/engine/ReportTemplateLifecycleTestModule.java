/*
 * Registers the three template contexts the lifecycle tests use, each under its
 * ReportTemplateContextID. FM stores four default areas, and two of them also get a translation
 * and an SQL row. HtmlOnly keeps FM's areas but offers only the HTML area type. JR is a
 * JasperReport context that offers every area type and adds no areas. configure binds all three
 * through ReportTemplateManager.addBind.
 */
package pt.bratevex.dif.reporting.engine;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import pt.bratevex.dif.dem.managers.impl.model.data.*;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.reporting.engine.types.AreaType;
import pt.bratevex.dif.reporting.engine.types.ReportTemplateContextID;
import pt.bratevex.example.ReportExample;
import pt.bratevex.utils.common.IBeanAttributes;
import pt.bratevex.utils.ioc.modules.IIoCModule;
import pt.bratevex.utils.ioc.modules.IoCBinder;

public class ReportTemplateLifecycleTestModule implements IIoCModule {

	@ReportTemplateContextID("lifecycle-fm")
	public static class FM extends ReportExample.Context {

		/** Areas stored out of position order; flags: show title, private, customizable, mandatory. */
		public void addDefaultAreasToTemplate(ReportTemplate t) throws DataSetException {
			// Arguments are type, position, title, content, language, four T/F flags, and an
			// optional translation language.
			area(t, "HTML", 5, "Outro", null, "EN", "TFFT", null);
			area(t, "HTML", 1, "Intro", "hi", "EN", "TFTT", "PT");
			area(t, "FM", 2, "Data", null, "PT", "FTFT", "EN");
			area(t, "HTML", 3, "Note", null, "PT", "FFTF", null);
		}

		private void area(ReportTemplate t, String type, long pos, String title, String content, String lang,
				String flags, String trans) throws DataSetException {
			// Each area is inserted straight away. It must exist before its translation and SQL
			// rows reference it.
			ReportTemplateArea a = new ReportTemplateArea();
			a.setReportTemplate(t);
			a.setType(type);
			a.setPosition(pos);
			a.setTitle(title);
			a.setContent(content);
			a.setLanguage(lang);
			a.setShowTitle(flags.charAt(0) == 'T');
			a.setPrivate_(flags.charAt(1) == 'T');
			a.setCustomizable(flags.charAt(2) == 'T');
			a.setMandatory(flags.charAt(3) == 'T');
			// Max size is ten times the position, so Outro at position 5 gets 50.
			a.setMaxSize(pos * 10);
			getDBService().getReportTemplateAreaDataSet().insert(a);
			// A translation language adds one translation and one SQL row. For Intro with PT these
			// are IntroPT with content "PT!", and s1 with "select 1". Only Intro and Data get
			// them, which gives the two translation and two SQL rows per template that the delete
			// test subtracts.
			if (trans != null) {
				ReportTemplateAreaTrans tr = new ReportTemplateAreaTrans();
				tr.setReportTemplateArea(a);
				tr.setLanguage(trans);
				tr.setTitle(title + trans);
				tr.setContent(trans + "!");
				getDBService().getReportTemplateAreaTransDataSet().insert(tr);
				ReportTemplateAreaSql s = new ReportTemplateAreaSql();
				s.setReportTemplateArea(a);
				s.setName("s" + pos);
				s.setSql("select " + pos);
				getDBService().getReportTemplateAreaSqlDataSet().insert(s);
			}
		}

		/**
		 * Only key K1 has a context title. For any other key this returns null, so the caller's
		 * default title is kept.
		 */
		public String getReportInstanceContextTitle(String key) { return "K1".equals(key) ? "Title of K1" : null; }
	}

	@ReportTemplateContextID("lifecycle-html")
	public static class HtmlOnly extends FM {
		/**
		 * Narrows the offered types while keeping FM's default areas, one of which is of FM type.
		 */
		protected List<AreaType> buildAvailableAreaTypes() { return Arrays.asList(AreaType.HTML); }
	}

	/** Offers every area type, adds no areas. */
	@ReportTemplateContextID("lifecycle-jr")
	public static class JR extends AbstractJasperReportReportTemplateContext {
		protected List<AreaType> buildAvailableAreaTypes() { return Arrays.asList(AreaType.values()); }
		public void addDefaultAreasToTemplate(ReportTemplate template) {}
		public IBeanAttributes getReportInstanceAssociatedBusinessObjectByID(String key) { return null; }
		public Map<String, Object> getContextVarsForBusinessObject(IBeanAttributes object) { return null; }
		public Map<String, String> getSQLTemplates() { return null; }
		public String getTemplateURL() { return null; }
	}

	public void configure(IoCBinder binder) {
		ReportTemplateManager.addBind(FM.class, binder);
		ReportTemplateManager.addBind(HtmlOnly.class, binder);
		ReportTemplateManager.addBind(JR.class, binder);
	}
}
