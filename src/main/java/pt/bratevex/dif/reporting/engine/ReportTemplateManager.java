/*
 * Creates, copies, imports, exports, deletes and renders report templates and the report instances
 * built from them. Entities are read and written through an IoC-supplied report manager service,
 * and chart areas are paired with dashboard indicators. Copy operations duplicate areas,
 * translations and SQL entries field by field inside a transaction that is committed only when the
 * caller had none open, and the copy is reloaded eagerly before it is returned. Each template or
 * instance has its own DashboardManager, named by a prefix plus the entity id, and its indicators
 * are keyed by a prefix plus the area id, so adding, copying and deleting must build identical
 * IDs. Rendering resolves a context implementation by the template's context class ID and runs an
 * area processor per area type. The result then goes either through a document template engine and
 * optional PDF conversion and signing, or through a Jasper report.
 */
package pt.bratevex.dif.reporting.engine;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;

import org.hibernate.HibernateException;
import org.htmlcleaner.CleanerProperties;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.PrettyXmlSerializer;
import org.htmlcleaner.TagNode;
import org.xhtmlrenderer.pdf.ITextRenderer;

import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.dataminer.definition.Area;
import pt.bratevex.dif.dataminer.definition.ChartType;
import pt.bratevex.dif.dataminer.definition.DashboardManager;
import pt.bratevex.dif.dataminer.definition.Filter;
import pt.bratevex.dif.dataminer.definition.FilterType;
import pt.bratevex.dif.dataminer.definition.IDashboardPersistence;
import pt.bratevex.dif.dataminer.definition.IIndicator;
import pt.bratevex.dif.dataminer.definition.IIndicatorSQL;
import pt.bratevex.dif.ddm.DashboardPersistenceBDImpl;
import pt.bratevex.dif.dem.interfaces.IStageInstance;
import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;
import pt.bratevex.dif.dem.managers.impl.model.IDDMService;
import pt.bratevex.dif.dem.managers.impl.model.IReportManagerService;
import pt.bratevex.dif.dem.managers.impl.model.data.Indicator;
import pt.bratevex.dif.dem.managers.impl.model.data.ReportInstance;
import pt.bratevex.dif.dem.managers.impl.model.data.ReportInstanceArea;
import pt.bratevex.dif.dem.managers.impl.model.data.ReportInstanceAreaSql;
import pt.bratevex.dif.dem.managers.impl.model.data.ReportInstanceAreaTrans;
import pt.bratevex.dif.dem.managers.impl.model.data.ReportTemplate;
import pt.bratevex.dif.dem.managers.impl.model.data.ReportTemplateArea;
import pt.bratevex.dif.dem.managers.impl.model.data.ReportTemplateAreaSql;
import pt.bratevex.dif.dem.managers.impl.model.data.ReportTemplateAreaTrans;
import pt.bratevex.dif.exception.BusinessException;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.dataset.JoinType;
import pt.bratevex.dif.model.dataset.Query;
import pt.bratevex.dif.model.dataset.SortMode;
import pt.bratevex.dif.presentation.documents.DocumentResponseTemplateEngineImpl;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.institutional.business.IBusinessDigitalSignature;
import pt.bratevex.dif.reporting.engine.exceptions.InvalidReportTemplateConfigurationException;
import pt.bratevex.dif.reporting.engine.pdf.B64ImgReplacedElementFactory;
import pt.bratevex.dif.reporting.engine.pdf.WaterMarkPDFListener;
import pt.bratevex.dif.reporting.engine.processors.IReportTemplateAreaProcessor;
import pt.bratevex.dif.reporting.engine.types.AreaType;
import pt.bratevex.dif.reporting.engine.types.ReportOutputFormat;
import pt.bratevex.dif.reporting.engine.types.ReportTemplateContextID;
import pt.bratevex.dif.reporting.engine.types.ReportTemplateType;
import pt.bratevex.dif.reporting.impl.jasperreports.DIFReportJasperImpl;
import pt.bratevex.dif.startup.DIFGeneralConfigurationParameters;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.common.collections.CaseInsensitiveHashMap;
import pt.bratevex.utils.ioc.modules.IoCBinder;
import pt.bratevex.utils.reporting.ReportExportFormat;

/**
 * Manages report templates and their report instances
 */
public class ReportTemplateManager {
	
	/**
	 * Session attribute key for the list of "userID:reportInstanceID" strings granted preview by
	 * authorizePreviewOfReportInstance and checked by canPreviewReportInstance.
	 */
	private static final String		AUTHORIZED_PREVIEW_REPORT_INSTANCES	= "AutorizedPreviewReportInstancesInSession";
	
	/**
	 * Session attribute key for the list of "userID:reportInstanceID" strings granted edit rights
	 * by authorizeEditOfReportInstance and checked by canEditReportInstance.
	 */
	private static final String		AUTHORIZED_REPORT_INSTANCES			= "AutorizedReportInstancesInSession";
	
	/**
	 * Session attribute key for the list of "userID:reportTemplateID" strings granted edit rights
	 * by authorizeEditOfReportTemplate and checked by canEditReportTemplate.
	 */
	private static final String		AUTHORIZED_REPORT_TEMPLATES			= "AutorizedReportTemplatesInSession";
	
	/**
	 * Prefix joined with a report instance id to name that instance's DashboardManager; instance
	 * 42 gives "reportInstanceIndicadors42".
	 */
	private static final String		REPORT_INSTANCE_DDM_MANAGER_PREFIX	= "reportInstanceIndicadors";
	
	/**
	 * Prefix joined with a report instance area id to form the indicator ID inside the instance's
	 * dashboard; area 7 gives "reportInstance7", the ID that add, copy and delete must all rebuild
	 * identically.
	 */
	private static final String		REPORT_INSTANCE_GENERATOR_UNIQUE_ID	= "reportInstance";
	
	/**
	 * Prefix joined with a report template id to name that template's DashboardManager; template 5
	 * gives "reportTemplateIndicadors5".
	 */
	private static final String		REPORT_TEMPLATE_DDM_MANAGER_PREFIX	= "reportTemplateIndicadors";
	
	/**
	 * Prefix for template area indicator IDs, applied only through
	 * getReportTemplateAreaIndicatorID.
	 */
	private static final String		REPORT_TEMPLATE_GENERATOR_UNIQUE_ID	= "reportTemplate";
	
	/**
	 * Key under which generate publishes the sorted list of ReportAreaResult objects to the
	 * template model; it is public and not final, so reassigning it changes the key for every
	 * later generation.
	 */
	public static String			PUBLISHED_REPORT_AREAS_ID			= "reportAreas";
	
	/**
	 * 
	 * @param reportContextClass
	 * @param binder
	 */
	public static void addBind(Class<? extends IReportTemplateContext> reportContextClass, IoCBinder binder) {
		// Binds the context class as a singleton IReportTemplateContext under the ID from its
		// ReportTemplateContextID annotation, the same ID getReportTemplateContext looks up; a
		// class lacking that annotation makes getAnnotation return null and this call throw
		// NullPointerException.
		binder.bind(IReportTemplateContext.class, reportContextClass)
			  .withId(reportContextClass.getAnnotation(ReportTemplateContextID.class).value()).asSingleton();
	}
	
	/**
	 * 
	 * @return
	 */
	public static ReportTemplateManager getInstance() {
		
		// Creates the manager lazily on the first call; every later call returns that same object,
		// so its dashboard-loaded list and cached persistence are shared by all callers.
		if (instance == null) {
			
			instance = new ReportTemplateManager();
			
		}
		
		return instance;
	}
	
	/**
	 * Appends the area id to "reportTemplate", so area 7 gives "reportTemplate7"; adding,
	 * deleting, copying and importing template indicators all call this so they agree on the ID
	 * inside the template's dashboard.
	 */
	private static String getReportTemplateAreaIndicatorID(ReportTemplateArea area){
		
		return REPORT_TEMPLATE_GENERATOR_UNIQUE_ID + area.getId().toString();
	}
	
	/**
	 * 
	 * @param implementationID
	 * @return
	 */
	public static IReportTemplateContext getReportTemplateContext(String implementationID) {
		// Fetches the implementation registered by addBind under this ID; rendering, copying and
		// instance creation all resolve a template's context class through here.
		return DIFIoCRegistry.getRegistry().getImplementation(IReportTemplateContext.class, implementationID);
	}
	
	/**
	 * Holder for the shared manager, filled on the first getInstance call.
	 */
	private static ReportTemplateManager	instance	= null;
	
	/**
	 * 
	 * @param area
	 * @return
	 * @throws DataSetException
	 * @throws BusinessException
	 */
	public IIndicator addIndicatorToReportInstanceArea(ReportInstanceArea area) throws DataSetException,
																				BusinessException{
		
		// Builds the same "reportInstance"+areaId key that deleteIndicatorFromReportInstanceArea
		// and the copy methods use, so the indicator can be found again later.
		String indicatorID = REPORT_INSTANCE_GENERATOR_UNIQUE_ID + area.getId().toString();
		// Loads the owning instance's dashboard if it has not been loaded yet, then creates and
		// saves a default indicator inside it.
		IIndicator indicator = buildNewIndicator(getDashboardManagerForReportInstance(area.getReportInstance().getId()), indicatorID);
		
		// Retrieves the stored Indicator entity matching the just-saved configuration, because the
		// area links to the database entity rather than to the in-memory definition.
		Indicator indicatorDB = getDashboardPersistenceDB().getIndicatorFromDB(indicator);
		
		area.setIndicator(indicatorDB);
		// Persists the area with its new indicator link; the method returns the in-memory
		// IIndicator, not the database entity stored on the area.
		area = this.dbService.getReportInstanceAreaDataSet().update(area);
		return indicator;
	}
	
	/**
	 * 
	 * @param area
	 * @return
	 * @throws DataSetException
	 * @throws BusinessException
	 */
	public IIndicator addIndicatorToReportTemplateArea(ReportTemplateArea area) throws DataSetException,
																				BusinessException{
		
		// Uses the shared template indicator ID, e.g. area 7 gives "reportTemplate7", which
		// deleteIndicatorFromReportTemplateArea rebuilds the same way.
		String indicatorID = getReportTemplateAreaIndicatorID(area);
		// Creates and saves the indicator in the dashboard of the area's owning template, loading
		// that dashboard on first use.
		IIndicator indicator = buildNewIndicator(getDashboardManagerForReportTemplate(area.getReportTemplate().getId()), indicatorID);
		
		// The database entity is needed because the template area references the indicator by
		// foreign key.
		Indicator indicatorDB = getDashboardPersistenceDB().getIndicatorFromDB(indicator);
		
		area.setIndicator(indicatorDB);
		// Stores the indicator link on the template area; the caller receives the in-memory
		// indicator definition.
		area = this.dbService.getReportTemplateAreaDataSet().update(area);
		return indicator;
	}
	
	/**
	 * Registers a report instance id into the session so the user can afterwards edit it
	 * 
	 * @param session
	 * @param reportInstanceID
	 */
	public void authorizeEditOfReportInstance(IDIFSession session, Long reportInstanceID) {
		// Nothing is recorded when no user is logged in or the id is null, so
		// canEditReportInstance keeps returning false for that case.
		if (session.isLogged() && reportInstanceID != null) {
			
			// The list is created the first time any instance is authorized in this session and
			// reused afterwards.
			if (session.getAttribute(AUTHORIZED_REPORT_INSTANCES) == null) {
				session.addAttribute(AUTHORIZED_REPORT_INSTANCES, new ArrayList<String>());
			}
			
			@SuppressWarnings("unchecked")
			ArrayList<String> authorizedList = (ArrayList<String>) session.getAttribute(AUTHORIZED_REPORT_INSTANCES);
			// Each entry pairs user ID and instance ID, e.g. user "u1" and instance 42 give
			// "u1:42"; the contains check keeps duplicates out, and the user prefix means the
			// grant only matches when the same user asks again.
			if (!authorizedList.contains(session.getUser().getID() + ":" + reportInstanceID.toString())) {
				authorizedList.add(session.getUser().getID() + ":" + reportInstanceID.toString());
			}
		}
	}
	
	/**
	 * Registers a report template id into the session so the user can afterwards edit it
	 * 
	 * @param session
	 * @param reportTemplateID
	 */
	public void authorizeEditOfReportTemplate(IDIFSession session, Long reportTemplateID) {
		// Ignored when no user is logged in or the id is null, leaving canEditReportTemplate
		// false.
		if (session.isLogged() && reportTemplateID != null) {
			
			// Creates the per-session template list on first use.
			if (session.getAttribute(AUTHORIZED_REPORT_TEMPLATES) == null) {
				session.addAttribute(AUTHORIZED_REPORT_TEMPLATES, new ArrayList<String>());
			}
			
			@SuppressWarnings("unchecked")
			ArrayList<String> authorizedList = (ArrayList<String>) session.getAttribute(AUTHORIZED_REPORT_TEMPLATES);
			// Entries have the form "userID:templateID", e.g. "u1:5"; an existing entry is not
			// added twice.
			if (!authorizedList.contains(session.getUser().getID() + ":" + reportTemplateID.toString())) {
				authorizedList.add(session.getUser().getID() + ":" + reportTemplateID.toString());
			}
		}
	}
	
	/**
	 * Registers a report instance id into the session so the user can afterwards preview it
	 * 
	 * @param session
	 * @param reportInstanceID
	 */
	public void authorizePreviewOfReportInstance(IDIFSession session, Long reportInstanceID) {
		// Ignored when no user is logged in or the id is null, leaving canPreviewReportInstance
		// false.
		if (session.isLogged() && reportInstanceID != null) {
			
			// The preview list is kept separately from the edit list, so edit rights do not imply
			// preview rights or the reverse.
			if (session.getAttribute(AUTHORIZED_PREVIEW_REPORT_INSTANCES) == null) {
				session.addAttribute(AUTHORIZED_PREVIEW_REPORT_INSTANCES, new ArrayList<String>());
			}
			
			@SuppressWarnings("unchecked")
			ArrayList<String> authorizedList = (ArrayList<String>) session.getAttribute(AUTHORIZED_PREVIEW_REPORT_INSTANCES);
			// Same "userID:instanceID" format as the edit list, without duplicates.
			if (!authorizedList.contains(session.getUser().getID() + ":" + reportInstanceID.toString())) {
				authorizedList.add(session.getUser().getID() + ":" + reportInstanceID.toString());
			}
		}
	}
	
	/**
	 * Builds a user-origin SQL indicator for a report area, attaches it to the dashboard's single
	 * indicator area and saves its configuration so callers can fetch the stored entity. Its query
	 * text comes from the manager's "default" SQL template, so a manager without that entry makes
	 * the get return null and this method throw NullPointerException. Each new indicator gets one
	 * BusinessKey text filter and two column series named value and value2.
	 */
	private IIndicator buildNewIndicator(DashboardManager manager, String indicatorID)
			throws BusinessException {
		IIndicatorSQL indicator = DIFIoCRegistry.getRegistry().getImplementation(IIndicatorSQL.class);
		
		indicator.setManagerID(manager.getId());
		indicator.setId(indicatorID);
		// Title and descriptions embed the indicator ID, e.g. "Indicator for report area
		// #reportInstance7".
		indicator.setTitle("Indicator for report area #"+indicatorID);
		indicator.setDescription("Indicator for report area #"+indicatorID);
		indicator.setDescriptionTitle("Indicator for report area #"+indicatorID);
		indicator.setGroupTitle("main");
		indicator.setQuerySQL(manager.getSqlTemplates().get("default").getSqlText());
		indicator.addFilter(new Filter("businesskey", FilterType.TEXT, "BusinessKey", "BusinessKey", ":value is not null"));
		indicator.addSeries(ChartType.COLUMN, "value", "value", "value");
		indicator.addSeries(ChartType.COLUMN, "value2", "value2", "value2");
		indicator.setOrigyn(IIndicator.INDICATOR_ORIGINS.USER);
		
		// Places the indicator in the area keyed by the manager's own ID, the same area in which
		// delete and copy look indicators up.
		Area area = getDashboardArea(manager);
		area.addIndicator(indicator);
		
		// Saving the configuration here is what lets getIndicatorFromDB in the add methods find a
		// matching database entity.
		DIFIoCRegistry.getRegistry().getImplementation(IDashboardPersistence.class).saveIndicatorConfiguration(indicator);
		
		return indicator;
	}

	/**
	 * Indicates if the given report instance is authorized to be edited at the current user context. Authorization is
	 * only effective if previously registered using
	 * {@link #authorizeEditOfReportInstance(pt.bratevex.dif.controller.interfaces.IDIFSession, Long)}
	 * 
	 * @param session
	 * @param reportInstanceID
	 * @return
	 */
	public boolean canEditReportInstance(IDIFSession session, Long reportInstanceID) {
		// Returns true only for a logged user whose "userID:instanceID" entry was added earlier in
		// this session; a missing list, a null id or no login all yield false.
		if (session.isLogged() && reportInstanceID != null) {
			@SuppressWarnings("unchecked")
			ArrayList<String> authorizedList = (ArrayList<String>) session.getAttribute(AUTHORIZED_REPORT_INSTANCES);
			if (authorizedList == null) {
				return false;
			} else {
				return authorizedList.contains(session.getUser().getID() + ":" + reportInstanceID.toString());
			}
		} else {
			return false;
		}
	}
	
	/**
	 * Indicates if the given report template is authorized to be edited at the current user context. Authorization is
	 * only effective if previously registered using
	 * {@link #authorizeEditOfReportTemplate(pt.bratevex.dif.controller.interfaces.IDIFSession, Long)}
	 * 
	 * @param session
	 * @param reportTemplateID
	 * @return
	 */
	public boolean canEditReportTemplate(IDIFSession session, Long reportTemplateID) {
		// Returns true only when "userID:templateID" was registered in this session for the
		// current user; otherwise false.
		if (session.isLogged() && reportTemplateID != null) {
			@SuppressWarnings("unchecked")
			ArrayList<String> authorizedList = (ArrayList<String>) session.getAttribute(AUTHORIZED_REPORT_TEMPLATES);
			if (authorizedList == null) {
				return false;
			} else {
				return authorizedList.contains(session.getUser().getID() + ":" + reportTemplateID.toString());
			}
		} else {
			return false;
		}
	}
	
	/**
	 * Indicates if the given report instance is authorized to be previewed at the current user context. Authorization
	 * is only effective if previously registered using
	 * {@link #authorizePreviewOfReportInstance(pt.bratevex.dif.controller.interfaces.IDIFSession, Long)}
	 * 
	 * @param session
	 * @param reportInstanceID
	 * @return
	 */
	public boolean canPreviewReportInstance(IDIFSession session, Long reportInstanceID) {
		// Checks the separate preview list; false when not logged in, when the id is null or when
		// nothing has been authorized yet.
		if (session.isLogged() && reportInstanceID != null) {
			@SuppressWarnings("unchecked")
			ArrayList<String> authorizedList = (ArrayList<String>) session.getAttribute(AUTHORIZED_PREVIEW_REPORT_INSTANCES);
			if (authorizedList == null) {
				return false;
			} else {
				return authorizedList.contains(session.getUser().getID() + ":" + reportInstanceID.toString());
			}
		} else {
			return false;
		}
	}
	
	/**
	 * 
	 * @param originalReportInstanceID
	 * @param title
	 * @return
	 * @throws DataSetException
	 * @throws InvalidReportTemplateConfigurationException
	 * @throws BusinessException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
	public ReportInstance copyReportInstance(Long originalReportInstanceID, String title)
			throws DataSetException, InvalidReportTemplateConfigurationException, BusinessException,
			InstantiationException, IllegalAccessException {
		// Eager loading brings in the areas with their translations, SQL entries and indicators,
		// all of which the copy loop walks.
		ReportInstance originalReportInstance = getReportInstance(originalReportInstanceID, true);
		
		// The copy gets no business key.
		return privateCopyReportInstance(originalReportInstance, title, null);
	}
	
	/**
	 * 
	 * @param originalReportInstanceID
	 * @param businessKey
	 * @param defaultTitle
	 * @return
	 * @throws DataSetException
	 * @throws InvalidReportTemplateConfigurationException
	 * @throws BusinessException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
	public ReportInstance copyReportInstance(Long originalReportInstanceID, String businessKey, String defaultTitle)
			throws DataSetException, InvalidReportTemplateConfigurationException, BusinessException,
			InstantiationException, IllegalAccessException {
		ReportInstance originalReportInstance = getReportInstance(originalReportInstanceID, true);
		
		// The copy keeps the original's template, so that template's context class decides the
		// title.
		IReportTemplateContext contextClass = getReportTemplateContext(originalReportInstance.getReportTemplate().getContextClassId());
		// The context's title for the business key is used, and defaultTitle only when the context
		// returns null.
		String title = StringUtils.nvl(contextClass.getReportInstanceContextTitle(businessKey), defaultTitle);
		
		return privateCopyReportInstance(originalReportInstance, title, businessKey);
	}
	
	/**
	 * 
	 * @param contextClass
	 * @param name
	 * @param originalReportTemplateId
	 * @return
	 * @throws InvalidReportTemplateConfigurationException
	 * @throws DataSetException
	 * @throws BusinessException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
	public ReportTemplate copyReportTemplate(IReportTemplateContext contextClass, String name,
			Long originalReportTemplateId)
					throws InvalidReportTemplateConfigurationException, DataSetException, BusinessException,
					InstantiationException, IllegalAccessException {
		
		// openTransaction reports whether a transaction was already active; this method commits or
		// rolls back only when it was not, leaving an outer caller's transaction in that caller's
		// hands.
		boolean wasTransactionActive = DIFRepositoryFactory.openTransaction();
		
		// Eager load so the original's areas, translations, SQL entries and indicators are
		// available below.
		ReportTemplate originalReportTemplate = getReportTemplate(originalReportTemplateId, true);
		
		ReportTemplate newReportTemplate = new ReportTemplate();
		
		newReportTemplate.setContextClassId(contextClass.getID());
		newReportTemplate.setName(name);
		newReportTemplate.setType(originalReportTemplate.getType());
		newReportTemplate.setEnabled(true);
		newReportTemplate.setTemplateUrl(originalReportTemplate.getTemplateUrl());
		
		// The new template row is inserted before the compatibility checks, so a failed check
		// inside a caller's transaction leaves this row for the caller to roll back.
		newReportTemplate = this.dbService.getReportTemplateDataSet().insert(newReportTemplate);
		
		// verify if the type and areas are compatible with the new context class
		if (!originalReportTemplate.getType().equals(contextClass.getTemplateType().getDBRepresentation())) {
			
			// Rolls back only a transaction this method opened, then reports the type mismatch.
			if (!wasTransactionActive) {
				DIFRepositoryFactory.getSession().getTransaction().rollback();
			}
			
			throw new InvalidReportTemplateConfigurationException(
					"The original report type (" + originalReportTemplate.getType()
							+ ") is not compatible with the ReportTemplateContext (ID:"+contextClass.getID()+") given that supports "
							+ contextClass.getTemplateType().getDBRepresentation() + " report type");
		}
		
		// Each original area type must be in the context's available area types; the first
		// unsupported type aborts the whole copy, including areas already copied when this method
		// owns the transaction.
		for (ReportTemplateArea originalArea : originalReportTemplate.getReportTemplateAreas()) {
			
			if (!contextClass.getAvailableAreaTypes().contains(AreaType.fromDBRepresentation(originalArea.getType()))) {
				if (!wasTransactionActive) {
					DIFRepositoryFactory.getSession().getTransaction().rollback();
				}
				
				throw new InvalidReportTemplateConfigurationException(
						"The original report area type (" + originalArea.getType()
								+ ") is not compatible with the ReportTemplateContext (ID:"+contextClass.getID()+") given supported area types "
								+ contextClass.getAvailableAreaTypes().toString());
			}
			
			// The new area is built without an id so that the insert assigns one.
			ReportTemplateArea newArea = new ReportTemplateArea();
			
			newArea.setReportTemplate(newReportTemplate);
			newArea.setTitle(originalArea.getTitle());
			newArea.setShowTitle(originalArea.isShowTitle());
			newArea.setPosition(originalArea.getPosition());
			newArea.setContent(originalArea.getContent());
			newArea.setPrivate_(originalArea.isPrivate_());
			newArea.setCustomizable(originalArea.isCustomizable());
			newArea.setMandatory(originalArea.isMandatory());
			newArea.setType(originalArea.getType());
			newArea.setLanguage(originalArea.getLanguage());
			newArea.setMaxSize(originalArea.getMaxSize());
			
			// Inserted before its children so it has an id for the new indicator ID and can serve
			// as parent of the translations and SQL entries.
			newArea = this.dbService.getReportTemplateAreaDataSet().insert(newArea);
			
			// Copies the original's indicator into the new template's dashboard under
			// "reportTemplate" plus the new area id; areas without an indicator are left unlinked.
			privateCopyIndicator(originalArea, newArea);
			
			// Each translation is copied with language, content and title and pointed at the new
			// area.
			for (ReportTemplateAreaTrans originalTrans : originalArea.getReportTemplateAreaTranses()) {
				ReportTemplateAreaTrans newTrans = new ReportTemplateAreaTrans();
				newTrans.setReportTemplateArea(newArea);
				newTrans.setLanguage(originalTrans.getLanguage());
				newTrans.setContent(originalTrans.getContent());
				newTrans.setTitle(originalTrans.getTitle());
				newTrans = this.dbService.getReportTemplateAreaTransDataSet().insert(newTrans);
			}
			
			// SQL entries keep name, data source and SQL text, re-parented to the new area.
			for (ReportTemplateAreaSql originalSql : originalArea.getReportTemplateAreaSqls()) {
				ReportTemplateAreaSql newSql = new ReportTemplateAreaSql();
				newSql.setName(originalSql.getName());
				newSql.setReportTemplateArea(newArea);
				newSql.setSqlDataSource(originalSql.getSqlDataSource());
				newSql.setSql(originalSql.getSql());
				newSql = this.dbService.getReportTemplateAreaSqlDataSet().insert(newSql);
			}
			
		}
		
		// Commits the template, areas and children together when this method opened the
		// transaction.
		if (!wasTransactionActive) {
			DIFRepositoryFactory.getSession().getTransaction().commit();
		}
		
		// Reloaded eagerly so the returned template carries the newly inserted areas and their
		// children.
		newReportTemplate = getReportTemplate(newReportTemplate.getId(), true);
		
		return newReportTemplate;
	}

	/**
	 * 
	 * @param area
	 * @throws DataSetException
	 * @throws BusinessException
	 */
	public void deleteIndicatorFromReportInstanceArea(ReportInstanceArea area) throws DataSetException,
																				BusinessException{
		
		// Rebuilds the ID used by addIndicatorToReportInstanceArea; the indicator is removed both
		// from persistence and from the in-memory dashboard area so neither keeps a stale entry.
		String indicatorID = REPORT_INSTANCE_GENERATOR_UNIQUE_ID + area.getId().toString();
		// Loads the instance's dashboard if it has not been loaded yet, so the removal works even
		// on first access.
		DashboardManager manager = getDashboardManagerForReportInstance(area.getReportInstance().getId());
		
		manager.removeIndicatorFromPersistenceLayer(indicatorID);
		
		// The area keyed by the manager ID is where buildNewIndicator and the copy methods place
		// indicators.
		manager.getAreas().get(manager.getId()).getIndicators().remove(indicatorID);
	}
	
	/**
	 * 
	 * @param area
	 * @throws DataSetException
	 * @throws BusinessException
	 */
	public void deleteIndicatorFromReportTemplateArea(ReportTemplateArea area) throws DataSetException,
																				BusinessException{
		// Same ID as addIndicatorToReportTemplateArea builds, e.g. "reportTemplate7".
		String indicatorID = getReportTemplateAreaIndicatorID(area);
		DashboardManager manager = getDashboardManagerForReportTemplate(area.getReportTemplate().getId());
		
		// Removes the stored configuration, then the in-memory entry in the template dashboard's
		// main area.
		manager.removeIndicatorFromPersistenceLayer(indicatorID);
		
		manager.getAreas().get(manager.getId()).getIndicators().remove(indicatorID);
	}
	
	/**
	 * 
	 * @param instanceId
	 * @throws DataSetException
	 * @throws BusinessException
	 */
	public void deleteReportInstance(Long instanceId) throws DataSetException, BusinessException{
		
		// Eager loading is needed so each area's indicator link can be inspected before deletion;
		// an unknown id leaves nothing to delete.
		ReportInstance reportInstance = getReportInstance(instanceId, true);
		if (reportInstance != null){
			if (reportInstance.getReportInstanceAreas() != null){
				
				for (ReportInstanceArea reportInstanceArea : reportInstance.getReportInstanceAreas()) {
					// Only areas linked to an indicator touch the dashboard.
					if (reportInstanceArea.getIndicator() != null) {
						deleteIndicatorFromReportInstanceArea(reportInstanceArea);
					}
				}
			}
			
			// The instance row is deleted after its indicators, whose IDs are derived from the
			// areas loaded above.
			this.dbService.getReportInstanceDataSet().delete(instanceId.toString());
		}
	}
	
	/**
	 * 
	 * @param reportId
	 * @throws DataSetException
	 * @throws BusinessException
	 */
	public void deleteReportTemplate(Long reportId) throws DataSetException, BusinessException{
		
		// Eagerly loaded so each template area's indicator link is available; an unknown id does
		// nothing.
		ReportTemplate reportTemplate = getReportTemplate(reportId, true);
		if (reportTemplate != null){
			if (reportTemplate.getReportTemplateAreas() != null){
				
				for (ReportTemplateArea reportTemplateArea : reportTemplate.getReportTemplateAreas()) {
					if (reportTemplateArea.getIndicator() != null) {
						// Indicators are removed before the template row while their IDs can still
						// be built from the areas.
						deleteIndicatorFromReportTemplateArea(reportTemplateArea);
					}
				}
			}
			
			// The template row is deleted by its id converted to text.
			this.dbService.getReportTemplateDataSet().delete(reportId.toString());
		}
	}
	
	/**
	 * 
	 * @param reportTemplateId
	 * @return
	 * @throws DataSetException
	 */
	public JSONObject exportReportTemplate(Long reportTemplateId) throws DataSetException{
		
		// Extends the eager template query with outer joins through each area's indicator, its
		// area, dashboards, dashboard indicators, series, filters and manager, so the whole graph
		// is loaded before serialization walks it.
		Query<ReportTemplate> query = ReportTemplateManager.getInstance().getReportTemplateQuery(reportTemplateId, true);
		query.addJoin(ReportTemplate.FK().reportTemplateAreas().indicator(), JoinType.LEFT_OUTER_JOIN);
		query.addJoin(ReportTemplate.FK().reportTemplateAreas().indicator().area(), JoinType.LEFT_OUTER_JOIN);
		query.addJoin(ReportTemplate.FK().reportTemplateAreas().indicator().area().dashboards(), JoinType.LEFT_OUTER_JOIN);
		query.addJoin(ReportTemplate.FK().reportTemplateAreas().indicator().dashboardIndicators(), JoinType.LEFT_OUTER_JOIN);
		query.addJoin(ReportTemplate.FK().reportTemplateAreas().indicator().series(), JoinType.LEFT_OUTER_JOIN);
		query.addJoin(ReportTemplate.FK().reportTemplateAreas().indicator().filters(), JoinType.LEFT_OUTER_JOIN);
		query.addJoin(ReportTemplate.FK().reportTemplateAreas().indicator().area().manager(), JoinType.LEFT_OUTER_JOIN);
		// Sorting by area position makes the exported areas follow report order.
		query.sortBy(ReportTemplate.FK().reportTemplateAreas().POSITION());
		
		ReportTemplate reportTemplate = query.singleValue();
		
		Map<String, Object> result = new HashMap<String, Object>();
		// Wrapped under "ReportTemplate", the simple class name that importReportTemplate looks
		// for.
		result.put(ReportTemplate.class.getSimpleName(), reportTemplate);
		
		JsonConfig jsonConfig = new JsonConfig();
		// These exclusions cut the links back to parents (area to template, SQL and translation to
		// area) and drop instance data, so serialization does not loop and exports only the
		// template side.
		jsonConfig.registerPropertyExclusion(ReportTemplate.class, ReportTemplate.FK().reportInstances().toString());
		jsonConfig.registerPropertyExclusion(ReportTemplateArea.class, ReportTemplateArea.FK().reportInstanceAreas().toString());
		jsonConfig.registerPropertyExclusion(ReportTemplateArea.class, ReportTemplateArea.FK().reportTemplate().toString());
		jsonConfig.registerPropertyExclusion(ReportTemplateAreaSql.class, ReportTemplateAreaSql.FK().reportTemplateArea().toString());
		jsonConfig.registerPropertyExclusion(ReportTemplateAreaTrans.class, ReportTemplateAreaTrans.FK().reportTemplateArea().toString());
		
		jsonConfig.registerPropertyExclusion(ReportTemplate.class, "dataSet");
		
		// Lets the dashboard persistence add its own exclusions for indicator-related objects.
		jsonConfig = getDashboardPersistenceDB().getExportIndicatorConfig(jsonConfig);
		
		// Global excludes drop id, dataSet and definitions from every serialized bean, so the JSON
		// carries no database IDs and an import always creates new rows.
		jsonConfig.setExcludes(new String[]{"id","dataSet","definitions"});
		return JSONObject.fromObject(result, jsonConfig);
	}
	
	/**
	 * Generates a document given a particular report template instance, accordingly to stage parameters
	 * given and the configuration provided by the report generation configuration.
	 * 
	 * @param templateInstanceId The report template instance ID that will be used to generate the report
	 * @param config The report generation configuration
	 * @param stageInstance The stage instance that will provide the environment parameters
	 * @return
	 * @throws Exception
	 */
	public ByteArrayOutputStream generate(Long templateInstanceId, ReportGenerationConfig config,
			IStageInstance stageInstance) throws Exception {
		
		// Eagerly loaded so the rendering loop can read areas and their translations.
		ReportInstance reportInstance = getReportInstance(templateInstanceId, true);
		
		return generate(reportInstance, config, stageInstance);
	}
	
	/**
	 * Generates a document given a particular report template instance, accordingly to stage parameters
	 * given and the configuration provided by the report generation configuration.
	 * 
	 * Optionally the generated document can be also saved into the document repository
	 * 
	 * @param templateInstanceId The report template instance ID that will be used to generate the report
	 * @param config The report generation configuration
	 * @param stageInstance The stage instance that will provide the environment parameters
	 * @param saveDocument If the document should be saved into the document repository
	 * @return
	 * @throws Exception
	 */
	public ReportInstance generate(Long templateInstanceId, ReportGenerationConfig config,
			IStageInstance stageInstance, boolean saveDocument) throws Exception {
		
		// Eagerly loaded for rendering; the same entity is later updated with the document ID.
		ReportInstance reportInstance = getReportInstance(templateInstanceId, true);
		
		ByteArrayOutputStream reportDoc = generate(reportInstance, config, stageInstance);
		
		if (saveDocument) {
			
			// saves the document into the document repository
			DocumentRepositoryEntry document = new DocumentRepositoryEntry();
			document.setBytes(reportDoc.toByteArray());
			// No creator is recorded for the stored document.
			document.setCreatorID(null);
			document.setDescription(reportInstance.getTitle());
			// The MIME type and file extension are both the output format's enum name, e.g. title
			// "Summary" with PDF gives file name "Summary.PDF".
			document.setMimeType(config.getOutputFormat().name());
			document.setName(reportInstance.getTitle());
			document.setFileName(reportInstance.getTitle() + "." + config.getOutputFormat().name());
			
			IDocumentRepositoryManager documentRepositoryManager = DIFIoCRegistry.getRegistry().getImplementation(IDocumentRepositoryManager.class);
			
			// Keeps the ID of the stored entry so the generated document can be found from the
			// instance.
			Long docId = documentRepositoryManager.addDocument(document).getId();
			
			// updates the report instance with the document ID
			reportInstance.setDocumentId(docId);
			// The updated entity replaces the local reference and is what the caller receives.
			reportInstance = this.dbService.getReportInstanceDataSet().update(reportInstance);
		}
		
		return reportInstance;
	}
	
	/**
	 * Renders an instance according to its template type and returns null for any other type.
	 * FREE_MARKER builds one result per visible area, runs the area's processor, sorts by
	 * position, merges context variables and renders through DocumentResponseTemplateEngineImpl;
	 * the output is then cleaned into XHTML and returned as HTML or converted to PDF, optionally
	 * signed. JASPER_REPORT passes the context variables to a Jasper report run on the session's
	 * JDBC connection. With FREE_MARKER and an output format other than HTML, PDF or PDF_SIGNED,
	 * the result also stays null.
	 */
	private ByteArrayOutputStream generate(ReportInstance reportInstance, ReportGenerationConfig config,
			IStageInstance stageInstance) throws Exception {
		
		ByteArrayOutputStream result = null;
		
		if (ReportTemplateType.FREE_MARKER.getDBRepresentation().equals(reportInstance.getReportTemplate().getType())) {
			
			IReportTemplateContext contextClass = getReportTemplateContext(reportInstance.getReportTemplate().getContextClassId());
			
			// Context variables for the business key are handed to every area processor and later
			// merged into the template model.
			Map<String, Object> ctxVars = contextClass.getContextVarsForBusinessObject(reportInstance.getBusinessKey());
			Map<String, Object> finalReportProps = new CaseInsensitiveHashMap();
			List<ReportAreaResult> reportAreas = new ArrayList<ReportAreaResult>();
			
			for (ReportInstanceArea area : reportInstance.getReportInstanceAreas()) {
				
				ReportAreaResult areaResult = null;
				// Uses the requested language, or the configured default when the config gives
				// none.
				String language = StringUtils.nvl(config.getLanguage(), DIFGeneralConfigurationParameters.getInstance().getDefaultLanguage());
				
				// Translation languages match case-insensitively, e.g. "PT" matches "pt"; the loop
				// does not stop at a match, so when several translations match, the last one wins.
				for (ReportInstanceAreaTrans areaTranslation : area.getReportInstanceAreaTranses()) {
					if (areaTranslation.getLanguage().equalsIgnoreCase(language)) {
						areaResult = new ReportAreaResult(area, language);
						
						areaResult.setTitle(areaTranslation.getTitle());
						areaResult.setTemplate(areaTranslation.getContent());
					}
				}
				
				// Without a matching translation the area's own title and content are used.
				if (areaResult == null) {
					areaResult = new ReportAreaResult(area, language);
					
					areaResult.setTitle(area.getTitle());
					areaResult.setTemplate(area.getContent());
				}
				
				// Public areas are always rendered; private ones only when the config asks for
				// private content. Skipped areas do not appear in the output at all.
				if (!area.isPrivate_() || (area.isPrivate_() && config.isIncludePrivateContent())) {
					
					// The processor is looked up by the area's type string; an area with no
					// registered processor is left out of the report.
					IReportTemplateAreaProcessor generator = DIFIoCRegistry.getRegistry().getImplementation(IReportTemplateAreaProcessor.class, area.getType());
					if (generator != null) {
						generator.processArea(areaResult, stageInstance, ctxVars, config);
						reportAreas.add(areaResult);
					}
					
				}
			}
			
			// Orders areas by ascending position. Equal positions compare as 0, and
			// Collections.sort is stable, so such areas keep their processing order. Positions are
			// unboxed for the comparison, so they must be non-null unless both are null.
			Collections.sort(reportAreas, new Comparator<ReportAreaResult>() {
				
				@Override
				public int compare(ReportAreaResult o1, ReportAreaResult o2) {
					if(Objects.equals(o1.getArea().getPosition(), o2.getArea().getPosition())){
						return 0;
					}else{
					return o1.getArea().getPosition() < o2.getArea().getPosition() ? -1 : 1;
					}
				}
			});
			
			// Only when createReport is explicitly true is each rendered area's content written
			// back to its instance area row.
			if (config.getCreateReport() != null && config.getCreateReport()) {
				for (ReportAreaResult reportAreaResult : reportAreas) {
					ReportInstanceArea reportInstanceArea = reportAreaResult.getArea();
					reportInstanceArea.setGeneratedContent(reportAreaResult.getAreaContent());
					this.dbService.getReportInstanceAreaDataSet().update(reportInstanceArea);
				}
			}
			
			// The area list goes in first and the context variables are added after it, so a
			// context variable with the same key would replace the list.
			finalReportProps.put(PUBLISHED_REPORT_AREAS_ID, reportAreas);
			finalReportProps.putAll(ctxVars);
			
			// The context may add or replace entries in the final model; a null return leaves the
			// model unchanged.
			Map<String, Object> translatedResults = contextClass.translateFinalResults(finalReportProps);
			
			if (translatedResults != null) {
				finalReportProps.putAll(translatedResults);
			}
			
			DocumentResponseTemplateEngineImpl response;
			
			// The template source is chosen in order: the template's own URL, then the context
			// class's URL, then the internal branch.
			if (StringUtils.isNotBlank(reportInstance.getReportTemplate().getTemplateUrl())) {
				// External template generation
				response = new DocumentResponseTemplateEngineImpl(reportInstance.getReportTemplate().getTemplateUrl(), finalReportProps);
				
			} else if (StringUtils.isNotBlank(contextClass.getTemplateURL())) {
				// Context template generation
				response = new DocumentResponseTemplateEngineImpl(contextClass.getTemplateURL(), finalReportProps);
				
			} else {
				// Internal template generation
				reportInstance.getReportTemplate().getTemplateFiles();
				String template = "";
				response = new DocumentResponseTemplateEngineImpl(reportInstance.getReportTemplate().getName(), template, finalReportProps);
			}
			
			// The rendered markup is cleaned by HtmlCleaner and serialized as XML, because the PDF
			// renderer needs well-formed XHTML; the bytes are written in ISO-8859-1.
			HtmlCleaner cleaner = new HtmlCleaner();
			CleanerProperties props = cleaner.getProperties();
			props.setCharset("ISO-8859-1");
			
			ByteArrayOutputStream htmlOut = new ByteArrayOutputStream();
			TagNode node = cleaner.clean(response.getResultAsString());
			PrettyXmlSerializer xmlSerializer = new PrettyXmlSerializer(props);
			xmlSerializer.writeToStream(node, htmlOut);
			
			// HTML output returns the cleaned XHTML bytes unchanged.
			if (config.getOutputFormat().equals(ReportOutputFormat.HTML)) {
				result = htmlOut;
			} else if (config.getOutputFormat().equals(ReportOutputFormat.PDF) || config.getOutputFormat().equals(ReportOutputFormat.PDF_SIGNED)) {
				// Convert to PDF
				String html = new String(htmlOut.toByteArray(), props.getCharset());
				html = html.replace(".header h1", ".header h14");
				
				ByteArrayOutputStream outPDF = new ByteArrayOutputStream();
				ITextRenderer renderer = new ITextRenderer();
				
				// Replaced-element handling is installed before the document is set and laid out.
				renderer.getSharedContext().setReplacedElementFactory(new B64ImgReplacedElementFactory());
				
				renderer.setDocumentFromString(html);
				
				// A watermark listener is attached only when watermark text is given.
				if (StringUtils.isNotBlank(config.getWatermakerText())) {
					renderer.setListener(new WaterMarkPDFListener(config.getWatermakerText()));
				}
				
				// Layout must run before createPDF; finishPDF then completes the document in
				// outPDF.
				renderer.layout();
				renderer.createPDF(outPDF);
				renderer.finishPDF();

				// For PDF_SIGNED, the signing implementation is looked up by the configured
				// signature ID; if it reports it is not ready, the unsigned PDF is returned
				// instead.
				if (config.getOutputFormat().equals(ReportOutputFormat.PDF_SIGNED)){

					IBusinessDigitalSignature digitalSignature = DIFIoCRegistry.getRegistry().getImplementation(IBusinessDigitalSignature.class, config.getBusinessDigitalSignaturId());
					if (digitalSignature.getReadyToUse()) {
						// The signed output replaces the unsigned PDF, named from template name
						// and instance id, e.g. "Grades" and 42 give "Grades42.pdf".
						outPDF = digitalSignature.signPDF(outPDF.toByteArray(), reportInstance.getReportTemplate().getName() + reportInstance.getId() + ".pdf", true);
					}

				}

				
				result = outPDF;
			}
		}else if (ReportTemplateType.JASPER_REPORT.getDBRepresentation().equals(reportInstance.getReportTemplate().getType())){
			IReportTemplateContext contextClass = getReportTemplateContext(reportInstance.getReportTemplate().getContextClassId());
			// Jasper templates require their context class to extend
			// AbstractJasperReportReportTemplateContext; any other context makes this cast throw
			// ClassCastException.
			AbstractJasperReportReportTemplateContext contextJasperClass = (AbstractJasperReportReportTemplateContext) contextClass;
			Map<String, Object> finalReportProps = new HashMap<>();

			finalReportProps.putAll(contextClass.getContextVarsForBusinessObject(reportInstance.getBusinessKey()));

			DIFReportJasperImpl jasperImpl = new DIFReportJasperImpl();
			jasperImpl.setTemplatePath(contextJasperClass.getTemplateURL());
			jasperImpl.setParameters(finalReportProps);
			// Any format other than HTML, including PDF_SIGNED, is exported as plain PDF with no
			// signing step.
			jasperImpl.setExportFormat(config.getOutputFormat().equals(ReportOutputFormat.HTML) ? ReportExportFormat.HTML : ReportExportFormat.PDF);

			// The Jasper report runs on the Hibernate session's connection inside a transaction.
			// A transaction begun here is rolled back in the finally block, so nothing written
			// while generating is kept; a caller's transaction is left as it was.
			boolean wasTransactionActive = DIFRepositoryFactory.openTransaction();
			try {
				ByteArrayOutputStream reportOutput = new ByteArrayOutputStream();
				// The report reads from the JDBC connection of the Hibernate session behind the
				// context's area dataset.
				jasperImpl.generateReport(contextJasperClass.getDBService().getReportInstanceAreaDataSet().getSession().connection(), reportOutput);
				result = reportOutput;
			}finally{
				if (!wasTransactionActive) {
					DIFRepositoryFactory.getSession().getTransaction().rollback();
				}
			}
		}
		// Remains null when the template type matches neither branch or the output format is not
		// handled.
		return result;
	}

	/**
	 * Returns the map of context variables associated with a report instance.
	 * 
	 * @param reportInstance The report instance with which we wish to obtain the respective context variables
	 * @return
	 * @throws Exception
	 */
	public Map<String, Object> getBusinessVars(ReportInstance reportInstance) throws Exception {
		// Resolves the template's context and asks it for the variables of this instance's
		// business key; previewReportInstanceArea uses this to build the variables for a single
		// area.
		IReportTemplateContext contextClass = getReportTemplateContext(reportInstance.getReportTemplate().getContextClassId());
		return contextClass.getContextVarsForBusinessObject(reportInstance.getBusinessKey());
	}

	private Area getDashboardArea(DashboardManager manager) {
		// Every indicator this class creates or copies lives in the area whose ID equals the
		// manager ID.
		Area area = manager.getAreas().get(manager.getId());
		
		if (area == null) {
			// Created on demand so building or copying an indicator never finds the target area
			// missing.
			area = new Area(manager.getId(), "Indicators for Report Chart areas");
			manager.addArea(area);
		}
		
		return area;
	}
	
	/**
	 * 
	 * @param reportInstanceId
	 * @return
	 * @throws BusinessException
	 */
	public DashboardManager getDashboardManagerForReportInstance(Long reportInstanceId) throws BusinessException {
		return getDashboardManagerForReportInstance(reportInstanceId, false);
	}
	
	/**
	 * 
	 * @param reportInstanceId
	 * @param forceReload
	 * @return
	 * @throws BusinessException
	 */
	public DashboardManager getDashboardManagerForReportInstance(Long reportInstanceId, boolean forceReload)
			throws BusinessException {
		
		// The manager ID is the prefix plus the id, e.g. 42 gives "reportInstanceIndicadors42".
		String managerID = REPORT_INSTANCE_DDM_MANAGER_PREFIX + reportInstanceId;
		
		DashboardManager manager = DashboardManager.getInstance(managerID);
		
		// Configuration is loaded from persistence the first time this manager sees the ID, or
		// whenever forceReload is true; later calls return the manager without reloading.
		if (forceReload || !this.dashBoardManagersLoaded.contains(managerID)) {
			
			// Ensures the single indicator area exists before configurations are loaded into the
			// manager.
			if (manager.getAreas().isEmpty()) {
				manager.addArea(new Area(manager.getId(), "Single content area"));
			}
			
			IDashboardPersistence persistenceLayer = DIFIoCRegistry.getRegistry().getImplementation(IDashboardPersistence.class);
			
			persistenceLayer.loadConfigurations(manager);
			
			// Recording the ID only once keeps the list free of duplicates when forceReload
			// repeats a load.
			if (!this.dashBoardManagersLoaded.contains(managerID)) {
				this.dashBoardManagersLoaded.add(managerID);
			}
		}
		
		return manager;
	}
	
	/**
	 * 
	 * @param reportTemplateId
	 * @return
	 * @throws BusinessException
	 */
	public DashboardManager getDashboardManagerForReportTemplate(Long reportTemplateId) throws BusinessException {
		return getDashboardManagerForReportTemplate(reportTemplateId, false);
	}
	
	/**
	 * 
	 * @param reportTemplateId
	 * @param forceReload
	 * @return
	 * @throws BusinessException
	 */
	public DashboardManager getDashboardManagerForReportTemplate(Long reportTemplateId, boolean forceReload)
			throws BusinessException {
		// E.g. template 5 gives "reportTemplateIndicadors5".
		String managerID = REPORT_TEMPLATE_DDM_MANAGER_PREFIX + reportTemplateId;
		
		DashboardManager manager = DashboardManager.getInstance(managerID);
		
		// Loads once per manager ID for the lifetime of this manager, or again when forceReload is
		// true.
		if (forceReload || !this.dashBoardManagersLoaded.contains(managerID)) {
			
			// Adds the single area keyed by the manager ID when the manager has none.
			if (manager.getAreas().isEmpty()) {
				manager.addArea(new Area(manager.getId(), "Single content area"));
			}
			
			IDashboardPersistence persistenceLayer = DIFIoCRegistry.getRegistry().getImplementation(IDashboardPersistence.class);
			
			persistenceLayer.loadConfigurations(manager);
			
			// Marks the manager as loaded without duplicating the entry.
			if (!this.dashBoardManagersLoaded.contains(managerID)) {
				this.dashBoardManagersLoaded.add(managerID);
			}
		}
		
		return manager;
	}
	
	/**
	 * Cached DB-backed persistence, typed concretely because getIndicatorFromDB,
	 * getExportIndicatorConfig and importIndicator are called on it.
	 */
	private DashboardPersistenceBDImpl dashboardPersistence;
	/**
	 * IDs of dashboard managers whose configuration has been loaded; checked by both
	 * getDashboardManager methods before they reload.
	 */
	private List<String>			dashBoardManagersLoaded	= new ArrayList<String>();
	
	private DashboardPersistenceBDImpl getDashboardPersistenceDB() {
		// Resolved on first use; the IoC binding for IDashboardPersistence must be a
		// DashboardPersistenceBDImpl, otherwise the cast throws ClassCastException.
		if (this.dashboardPersistence == null) {
			this.dashboardPersistence = (DashboardPersistenceBDImpl) DIFIoCRegistry.getRegistry()
					.getImplementation(IDashboardPersistence.class);
		}
		
		return this.dashboardPersistence;
	}
	
	/**
	 * 
	 * @return
	 * @throws DataSetException
	 */
	public ReportInstance getReportInstance(Long id, boolean eagerLoad) throws DataSetException {
		
		Query<ReportInstance> query = this.dbService.getReportInstanceDataSet().query();
		// The template is always joined because rendering, copying and preview all read it from
		// the instance.
		query.addJoin(ReportInstance.FK().reportTemplate(), JoinType.NORMAL);
		
		// Eager mode joins areas with their template area, indicator, translations, SQL entries
		// and data sources; distinct entities keep the join from returning duplicated instance
		// rows.
		if (eagerLoad) {
			
			query.addJoin(ReportInstance.FK().reportInstanceAreas().reportTemplateArea().reportTemplate(), JoinType.LEFT_OUTER_JOIN);
			query.addJoin(ReportInstance.FK().reportInstanceAreas(), JoinType.LEFT_OUTER_JOIN);
			query.addJoin(ReportInstance.FK().reportInstanceAreas().indicator(), JoinType.LEFT_OUTER_JOIN);
			query.addJoin(ReportInstance.FK().reportInstanceAreas().reportInstanceAreaTranses(), JoinType.LEFT_OUTER_JOIN);
			query.addJoin(ReportInstance.FK().reportInstanceAreas().reportInstanceAreaSqls(), JoinType.LEFT_OUTER_JOIN);
			query.addJoin(ReportInstance.FK().reportInstanceAreas().reportInstanceAreaSqls().sqlDataSource(), JoinType.LEFT_OUTER_JOIN);
			query.setDistinctEntities(true);
		}
		
		// Filters by id as text; a null id throws NullPointerException here.
		query.equals("id", id.toString()); // $NON-NLS-1$
		
		return query.singleValue();
	}
	
	/**
	 * 
	 * @param reportInstanceId
	 * @return
	 */
	public List<ReportInstanceArea> getReportInstanceAreas(Long reportInstanceId, String language) {
		
		// Starts with an empty list, which is also what callers get when the query fails with
		// DataSetException.
		List<ReportInstanceArea> result = new ArrayList<ReportInstanceArea>();
		
		try {
			
			Query<ReportInstanceArea> query = this.dbService.getReportInstanceAreaDataSet().query();
			query.equals(ReportInstanceArea.FK().reportInstance().ID(), reportInstanceId.toString());
			// Areas come back in ascending position order.
			query.sortBy("position", SortMode.ASCENDING); //$NON-NLS-1$
			
			// An empty or null language applies no language filter and returns areas in every
			// language.
			if (StringUtils.isNotEmpty(language)) {
				
				query.equals(ReportInstanceArea.FK().LANGUAGE(), language);
			}
			
			result = query.asList();
			
		} catch (DataSetException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * 
	 * @param reportInstanceId
	 * @return
	 * @throws HibernateException
	 * @throws Exception
	 */
	public Long getReportInstanceNextPosition(Long reportInstanceId) throws HibernateException, Exception {
		
		// Opens a transaction only if none is active, and commits only in that case.
		boolean wasActive = DIFRepositoryFactory.openTransaction();
		
		Long currentPosition = 0L;
		
		// Asks for the highest area position of the instance; with no areas the single result is
		// null.
		List<Long> positions =  DIFRepositoryFactory.getSession().createQuery("select max(position) from "+ReportInstanceArea.class.getName()+" where "+ReportInstanceArea.FK().reportInstance()+"="+reportInstanceId).list();
		
		// An instance without areas keeps 0, so its first area gets position 1.
		if(!positions.isEmpty() && positions.get(0) != null){
			currentPosition = positions.get(0);
		}
		
		if (!wasActive) {
			DIFRepositoryFactory.getSession().getTransaction().commit();
		}
		
		// One past the current maximum, e.g. highest position 3 gives 4.
		currentPosition += 1;
		
		return currentPosition;
	}
	
	/**
	 * 
	 * @return
	 * @throws DataSetException
	 */
	public ReportTemplate getReportTemplate(Long id, boolean eagerLoad) throws DataSetException {
		
		// An unknown id yields whatever singleValue returns for no match.
		return getReportTemplateQuery(id, eagerLoad).singleValue();
	}
	
	/**
	 * Builds the id-filtered template query without running it, so exportReportTemplate can add
	 * further joins before executing.
	 */
	private Query<ReportTemplate> getReportTemplateQuery(Long id, boolean eagerLoad) throws DataSetException {
		Query<ReportTemplate> query = this.dbService.getReportTemplateDataSet().query();
		
		if (eagerLoad) {
			// Eager mode joins areas, their indicator, translations, SQL entries and data sources,
			// with distinct entities to avoid duplicate template rows.
			query.addJoin(ReportTemplate.FK().reportTemplateAreas(), JoinType.LEFT_OUTER_JOIN);
			query.addJoin(ReportTemplate.FK().reportTemplateAreas().indicator(), JoinType.LEFT_OUTER_JOIN);
			query.addJoin(ReportTemplate.FK().reportTemplateAreas().reportTemplateAreaTranses(), JoinType.LEFT_OUTER_JOIN);
			query.addJoin(ReportTemplate.FK().reportTemplateAreas().reportTemplateAreaSqls(), JoinType.LEFT_OUTER_JOIN);
			query.addJoin(ReportTemplate.FK().reportTemplateAreas().reportTemplateAreaSqls().sqlDataSource(), JoinType.LEFT_OUTER_JOIN);
			query.setDistinctEntities(true);
		}
		
		query.equals("id", id.toString()); // $NON-NLS-1$
		return query;
	}
	
	/**
	 * Resolved once when the manager is constructed; every entity insert, update, delete and query
	 * in this class goes through its datasets.
	 */
	protected IReportManagerService	dbService	= DIFIoCRegistry.getRegistry()
			.getImplementation( IReportManagerService.class );

	protected IDDMService	dbServiceDDM	= DIFIoCRegistry.getRegistry()
			.getImplementation( IDDMService.class );

	/**
	 * 
	 * @param contextClass
	 * @param name
	 * @param jsonReportTemplate
	 * @return
	 * @throws InvalidReportTemplateConfigurationException
	 * @throws DataSetException
	 * @throws BusinessException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
	public ReportTemplate importReportTemplate(IReportTemplateContext contextClass, String name,
			JSONObject jsonReportTemplate) throws InvalidReportTemplateConfigurationException, DataSetException,
			BusinessException, InstantiationException, IllegalAccessException{
		// Rebuilds a template from JSON shaped like exportReportTemplate's output: only the
		// "ReportTemplate" object is read, its type and templateUrl are taken from it, and the
		// name and context come from the arguments. Areas are inserted in a first pass so each has
		// an id; a second pass adds SQL entries, translations and indicators matched by array
		// index. The transaction is committed only when this method opened it.
		boolean wasTransactionActive = DIFRepositoryFactory.openTransaction();
		
		ReportTemplate newReportTemplate = new ReportTemplate();
		DashboardManager dashboardManager = null;
		
		Iterator<?> keys = jsonReportTemplate.keys();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			
			// Keys whose value is not a JSON object, or whose name is not "ReportTemplate", are
			// skipped.
			if(jsonReportTemplate.get(key) instanceof JSONObject){
				
				if (key.equals(ReportTemplate.class.getSimpleName())){
					
					JSONObject rtObj = jsonReportTemplate.getJSONObject(key);
					newReportTemplate.setContextClassId(contextClass.getID());
					newReportTemplate.setName(name);
					// getString throws when "type" or "templateUrl" is missing, aborting the
					// import.
					newReportTemplate.setType(rtObj.getString("type"));
					newReportTemplate.setEnabled(true);
					newReportTemplate.setTemplateUrl(rtObj.getString("templateUrl"));
					
					// Inserted before the areas so they can reference it and its id can name the
					// template dashboard.
					newReportTemplate = this.dbService.getReportTemplateDataSet().insert(newReportTemplate);
					
					Iterator<?> rtKeys = rtObj.keys();
					while (rtKeys.hasNext()) {
						String rtKey = (String) rtKeys.next();
						
						//So for each reportareas array of the template
						if(rtKey.equals(ReportTemplate.FK().reportTemplateAreas().toString())){
							JSONArray rtaArr = rtObj.getJSONArray(rtKey);
							// Maps each array index to its inserted area so the second pass
							// attaches children to the right parent.
							Map<Integer, ReportTemplateArea> reportTemplateAreas = new HashMap<Integer, ReportTemplateArea>();
							//first of all I create all the areas
							for (int i = 0; i<rtaArr.size();i++){
								ReportTemplateArea newArea = new ReportTemplateArea();
								newArea.setReportTemplate(newReportTemplate);
								JSONObject rtaObj = rtaArr.getJSONObject(i);
								Iterator<?> rtaKeys = rtaObj.keys();
								while (rtaKeys.hasNext()) {
									String rtaKey = (String) rtaKeys.next();
									if(rtaKey.equals(ReportTemplateArea.FK().reportTemplateAreaSqls().toString()) ||
											rtaKey.equals(ReportTemplateArea.FK().reportTemplateAreaTranses().toString())){
										// handled after all areas are created
									}else if(rtaKey.equals("title")){
										newArea.setTitle((String)rtaObj.get(rtaKey));
									}else if(rtaKey.equals("showTitle")){
										// Boolean fields are cast directly, so a non-boolean value
										// throws ClassCastException.
										newArea.setShowTitle((Boolean) rtaObj.get(rtaKey));
									}else if(rtaKey.equals("position")){
										// Numbers are expected as Integer and widened to long; a
										// value parsed as any other number type, such as one
										// outside int range, makes the cast throw.
										newArea.setPosition((long) (Integer) rtaObj.get(rtaKey));
									}else if(rtaKey.equals("content")){
										newArea.setContent((String) rtaObj.get(rtaKey));
									}else if(rtaKey.equals("private_")){
										newArea.setPrivate_((Boolean) rtaObj.get(rtaKey));
									}else if(rtaKey.equals("customizable")){
										newArea.setCustomizable((Boolean) rtaObj.get(rtaKey));
									}else if(rtaKey.equals("mandatory")){
										newArea.setMandatory((Boolean) rtaObj.get(rtaKey));
									}else if(rtaKey.equals("type")){
										newArea.setType((String) rtaObj.get(rtaKey));
									}else if(rtaKey.equals("language")){
										newArea.setLanguage((String) rtaObj.get(rtaKey));
									}else if(rtaKey.equals("maxSize")){
										newArea.setMaxSize((long) (Integer) rtaObj.get(rtaKey));
									}
								}
								
								// Keys not listed above are ignored; an area whose JSON lacks an
								// indicator is complete after this insert.
								newArea = this.dbService.getReportTemplateAreaDataSet().insert(newArea);
								reportTemplateAreas.put(i, newArea);
							}
							//after area creation I proceed to create all other linked objects
							for (int i = 0; i<rtaArr.size();i++){
								JSONObject rtaObj = rtaArr.getJSONObject(i);
								Iterator<?> rtaKeys = rtaObj.keys();
								while (rtaKeys.hasNext()) {
									String rtaKey = (String) rtaKeys.next();
									if(rtaKey.equals(ReportTemplateArea.FK().reportTemplateAreaSqls().toString())){
										// Only name and sql are read for each SQL entry, so
										// imported entries have no data source set.
										JSONArray rtasArr = rtaObj.getJSONArray(rtaKey);
										for (int j = 0; j<rtasArr.size(); j++){
											ReportTemplateAreaSql newSql = new ReportTemplateAreaSql();
											// Parent area looked up by the same index used in the
											// first pass.
											newSql.setReportTemplateArea(reportTemplateAreas.get(i));
											
											JSONObject rtasObj = rtasArr.getJSONObject(j);
											Iterator<?> rtasKeys = rtasObj.keys();
											while (rtasKeys.hasNext()) {
												String rtasKey = (String) rtasKeys.next();
												
												if(rtasKey.equals("name")){
													newSql.setName((String)rtasObj.get(rtasKey));
												}else if(rtasKey.equals("sql")){
													newSql.setSql((String) rtasObj.get(rtasKey));
												}
											}
											
											newSql = this.dbService.getReportTemplateAreaSqlDataSet().insert(newSql);
										}
									}else if(rtaKey.equals(ReportTemplateArea.FK().reportTemplateAreaTranses().toString())){
										JSONArray rtatArr = rtaObj.getJSONArray(rtaKey);
										for (int j = 0; j<rtatArr.size();j++){
											ReportTemplateAreaTrans newTrans = new ReportTemplateAreaTrans();
											// Translations carry only language, content and title.
											newTrans.setReportTemplateArea(reportTemplateAreas.get(i));
											
											JSONObject rtatObj = rtatArr.getJSONObject(j);
											Iterator<?> rtatKeys = rtatObj.keys();
											while (rtatKeys.hasNext()) {
												String rtatKey = (String) rtatKeys.next();
												
												if(rtatKey.equals("language")){
													newTrans.setLanguage((String)rtatObj.get(rtatKey));
												}else if(rtatKey.equals("content")){
													newTrans.setContent((String) rtatObj.get(rtatKey));
												}else if(rtatKey.equals("title")){
													newTrans.setTitle((String) rtatObj.get(rtatKey));
												}
											}
											
											newTrans = this.dbService.getReportTemplateAreaTransDataSet().insert(newTrans);
										}
									}else if(rtaKey.equals(ReportTemplateArea.FK().indicator().toString())){
										ReportTemplateArea newArea = reportTemplateAreas.get(i);
										newArea = this.dbService.getReportTemplateAreaDataSet().insert(newArea);
										reportTemplateAreas.put(i, newArea);
										
										// The template dashboard is loaded once, on the first area
										// that has an indicator, after the template row exists so
										// its id can form the manager ID.
										if(dashboardManager == null){
											dashboardManager = getDashboardManagerForReportTemplate(newReportTemplate.getId());
										}
										
										JSONObject indObj = rtaObj.getJSONObject(rtaKey);
										// The indicator is built in the template's dashboard under
										// "reportTemplate" plus the new area id; a null result
										// leaves the area without an indicator.
										Indicator indicator = getDashboardPersistenceDB().importIndicator(dashboardManager, getReportTemplateAreaIndicatorID(newArea), indObj);
										
										if(indicator != null){
											newArea.setIndicator(indicator);
											newArea = this.dbService.getReportTemplateAreaDataSet().insert(newArea);
										}
									}
								}
							}
						}
					}
				}
			}
		}
		
		// Commits everything inserted above when this method owns the transaction.
		if (!wasTransactionActive) {
			DIFRepositoryFactory.getSession().getTransaction().commit();
		}
		
		// Reloaded eagerly so the returned template includes the imported areas and their
		// children.
		newReportTemplate = getReportTemplate(newReportTemplate.getId(), true);
		
		return newReportTemplate;
	}
	
	/**
	 * Returns the mandatory HTML areas of the ReportInstance that have no content
	 * 
	 * @param reportInstanceId
	 * @return
	 */
	public List<ReportInstanceArea> isMandatoryAreasFilled(Long reportInstanceId){
		
		// Returns the unfilled mandatory areas rather than a boolean: an empty list means every
		// mandatory HTML area has content. The same empty list is returned if the query fails.
		List<ReportInstanceArea> result = new ArrayList<ReportInstanceArea>();
		try {
			
			Query<ReportInstanceArea> query = this.dbService.getReportInstanceAreaDataSet().query();
			// Matches mandatory areas of HTML type whose content is null; an area holding an empty
			// string is not reported.
			query.equals("mandatory",  Boolean.TRUE.toString() );
			query.isNull("content");
			query.equals(ReportInstanceArea.FK().reportInstance().ID(),reportInstanceId.toString());
			query.equals("type", AreaType.HTML.getDBRepresentation());
			
			result = query.asList();
			
		} catch (DataSetException e) {
			e.printStackTrace();
		}
		
		return  result;
	}
	
	/**
	 * 
	 * @param reportTemplateID
	 * @param title
	 * @return
	 * @throws DataSetException
	 * @throws InvalidReportTemplateConfigurationException
	 * @throws BusinessException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
	public ReportInstance newReportInstance(Long reportTemplateID, String title)
			throws DataSetException, InvalidReportTemplateConfigurationException, BusinessException,
			InstantiationException, IllegalAccessException {
		
		// Eagerly loaded so the template's areas and their children can be turned into instance
		// areas.
		ReportTemplate reportTemplate = getReportTemplate(reportTemplateID, true);
		
		// Creates the instance with the given title and no business key.
		return privateNewReportInstance(reportTemplate, title, null);
	}

	/**
	 * 
	 * @param reportTemplateID
	 * @param businessKey
	 * @param defaultTitle
	 * @return
	 * @throws DataSetException
	 * @throws InvalidReportTemplateConfigurationException
	 * @throws BusinessException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
	public ReportInstance newReportInstance(Long reportTemplateID, String businessKey, String defaultTitle)
			throws DataSetException, InvalidReportTemplateConfigurationException, BusinessException,
			InstantiationException, IllegalAccessException {

		ReportTemplate reportTemplate = getReportTemplate(reportTemplateID, true);
		// The template's context class supplies the title for the business key.
		IReportTemplateContext contextClass = getReportTemplateContext(reportTemplate.getContextClassId());
		
		// The context's title wins, and defaultTitle is used only when it returns null.
		String title = StringUtils.nvl(contextClass.getReportInstanceContextTitle(businessKey), defaultTitle);
		
		return privateNewReportInstance(reportTemplate, title, businessKey);
	}

	/**
	 * 
	 * @param contextClass
	 * @param name
	 * @return
	 * @throws DataSetException 
	 */
	public ReportTemplate newReportTemplate(IReportTemplateContext contextClass, String name) throws DataSetException {
		
		// Commits only a transaction this method opened, so default areas added by the context are
		// committed with the template row.
		boolean wasTransactionActive = DIFRepositoryFactory.openTransaction();
		
		ReportTemplate newReportTemplate = new ReportTemplate();
		
		newReportTemplate.setContextClassId(contextClass.getID());
		newReportTemplate.setName(name);
		// The type is taken from the context, and the URL is left null, so generation falls back
		// to the context's template URL.
		newReportTemplate.setType(contextClass.getTemplateType().getDBRepresentation());
		newReportTemplate.setEnabled(true);
		newReportTemplate.setTemplateUrl(null);
		
		newReportTemplate = this.dbService.getReportTemplateDataSet().insert(newReportTemplate);
		 
		// The template must be inserted first so the context can attach its default areas to a
		// persisted template.
		contextClass.addDefaultAreasToTemplate(newReportTemplate);
		
		if (!wasTransactionActive) {
			DIFRepositoryFactory.getSession().getTransaction().commit();
		}
		
		// Reloaded eagerly so the returned template includes the default areas.
		newReportTemplate = getReportTemplate(newReportTemplate.getId(), true);
		
		return newReportTemplate;
	}
	/**
	 * 
	 * @param contextClassID
	 * @param name
	 * @return
	 * @throws DataSetException
	 */
	public ReportTemplate newReportTemplate(String contextClassID, String name)
			throws DataSetException {
		// Resolves the context by ID through the IoC registry and delegates to the other overload.
		return newReportTemplate(getReportTemplateContext(contextClassID), name);
	}
	
	/**
	 * Generates an HTML preview of the given report instance area, accordingly to stage parameters
	 * given and the configuration provided by the report generation configuration.
	 * 
	 * @param area
	 * @param config
	 * @param stageInstance
	 * @return
	 * @throws Exception
	 */
	public String previewReportInstanceArea(ReportInstanceArea area, ReportGenerationConfig config,
			IStageInstance stageInstance) throws Exception {
		
		// Loaded without eager joins, since only the template's context class and the business key
		// are needed.
		ReportInstance reportInstance = getReportInstance(area.getReportInstance().getId(), false);
		
		// Builds the same context variables that full generation passes to processors.
		Map<String, Object> ctxVars = getBusinessVars(reportInstance);
		
		return previewReportInstanceArea(area, config, stageInstance, ctxVars);
	}
	
	/**
	 * Generates an HTML preview of the given report instance area, accordingly to stage parameters
	 * given and the configuration provided by the report generation configuration.
	 * 
	 * This method receives as a parameter a map of environment variables that might be used during the generation
	 * 
	 * @param area
	 * @param config
	 * @param stageInstance
	 * @param ctxVars
	 * @return
	 * @throws Exception
	 */
	public String previewReportInstanceArea(ReportInstanceArea area, ReportGenerationConfig config,
			IStageInstance stageInstance, Map<String, Object> ctxVars) throws Exception {
		
		ReportAreaResult areaResult = null;
		String language = StringUtils.nvl(config.getLanguage(), DIFGeneralConfigurationParameters.getInstance()
				.getDefaultLanguage());
		
		// Translations are queried from the database by area id instead of read from the area, so
		// the area object does not need its translations loaded.
		List<ReportInstanceAreaTrans> reportInstanceAreaTrans = this.dbService.getReportInstanceAreaTransDataSet().query()
				.equals(ReportInstanceAreaTrans.FK().reportInstanceArea().ID(), area.getId().toString()).asList();
		
		// Case-insensitive language match; if several translations match, the last one wins.
		for (ReportInstanceAreaTrans areaTranslation : reportInstanceAreaTrans) {
			if (areaTranslation.getLanguage().equalsIgnoreCase(language)) {
				areaResult = new ReportAreaResult(area, language);
				areaResult.setTitle(areaTranslation.getTitle());
				areaResult.setTemplate(areaTranslation.getContent());
			}
		}
		
		// Falls back to the area's own title and content when no translation matches.
		if (areaResult == null) {
			areaResult = new ReportAreaResult(area, language);
			areaResult.setTitle(area.getTitle());
			areaResult.setTemplate(area.getContent());
		}

		IReportTemplateAreaProcessor generator = DIFIoCRegistry.getRegistry()
					.getImplementation(IReportTemplateAreaProcessor.class, area.getType());

		// An area type with no registered processor yields null, whereas full generation just
		// drops that area.
		if (generator != null) {
			generator.processArea(areaResult, stageInstance, ctxVars, config);
			return areaResult.getAreaContent();
		} else {
			return null;
		}
	}

	/**
	 * Copies an instance area's indicator into the destination instance's dashboard; nothing is
	 * copied and null is returned when the original has none. The original definition is found in
	 * the source dashboard's main area by the indicator entity's unique id and copied under
	 * "reportInstance" plus the new area id. Its configuration is saved, the stored entity
	 * fetched, and the new area updated to reference it.
	 */
	private Indicator privateCopyIndicator(ReportInstanceArea originalArea, ReportInstanceArea newArea)
			throws BusinessException, InstantiationException, IllegalAccessException, DataSetException {
		
		if (originalArea.getIndicator() == null) {
			return null;
		}
		
		// Loads the source dashboard if needed so its indicators are in memory for the lookup.
		DashboardManager originalDashboard = getDashboardManagerForReportInstance(originalArea.getReportInstance().getId());
		IIndicator originalIndicator = originalDashboard.getAreas().get(originalDashboard.getId()).getIndicators().get(originalArea.getIndicator().getUniqueId());
		
		DashboardManager destinationDashboard = getDashboardManagerForReportInstance(newArea.getReportInstance().getId());
		
		Area destinationArea = getDashboardArea(destinationDashboard);
		
		IIndicator newIndicator = destinationDashboard.copyIndicator(originalIndicator, destinationArea,
				REPORT_INSTANCE_GENERATOR_UNIQUE_ID + newArea.getId().toString());
		// The saved configuration is what getIndicatorFromDB finds on the next line.
		getDashboardPersistenceDB().saveIndicatorConfiguration(newIndicator);
		Indicator newIndicatorDB = getDashboardPersistenceDB().getIndicatorFromDB(newIndicator);
		
		newArea.setIndicator(newIndicatorDB);
		newArea = this.dbService.getReportInstanceAreaDataSet().update(newArea);
		return newIndicatorDB;
	}
	
	/**
	 * Copies a template area's indicator into an instance's dashboard, which is how a new instance
	 * gets per-instance indicators. The source is the template dashboard's main area, the new ID
	 * is "reportInstance" plus the new area id, and the stored entity is linked to the new area.
	 * Null is returned when the template area has no indicator.
	 */
	private Indicator privateCopyIndicator(ReportTemplateArea originalArea, ReportInstanceArea newArea)
			throws BusinessException, DataSetException, InstantiationException, IllegalAccessException {
		if (originalArea.getIndicator() == null) {
			return null;
		}
		
		DashboardManager originalDashboard = getDashboardManagerForReportTemplate(originalArea.getReportTemplate().getId());
		IIndicator originalIndicator = originalDashboard.getAreas().get(originalDashboard.getId()).getIndicators().get(originalArea.getIndicator().getUniqueId());
		
		// The destination is always the dashboard of the instance that owns the new area.
		DashboardManager destinationDashboard = getDashboardManagerForReportInstance(newArea.getReportInstance().getId());
		
		Area destinationArea = getDashboardArea(destinationDashboard);
		
		IIndicator newIndicator = destinationDashboard.copyIndicator(originalIndicator, destinationArea,
				REPORT_INSTANCE_GENERATOR_UNIQUE_ID + newArea.getId().toString());
		getDashboardPersistenceDB().saveIndicatorConfiguration(newIndicator);
		Indicator newIndicatorDB = getDashboardPersistenceDB().getIndicatorFromDB(newIndicator);
		
		newArea.setIndicator(newIndicatorDB);
		newArea = this.dbService.getReportInstanceAreaDataSet().update(newArea);
		return newIndicatorDB;
	}
	
	/**
	 * Copies an indicator between two template dashboards for copyReportTemplate, naming it with
	 * getReportTemplateAreaIndicatorID of the new area. It then saves the configuration and links
	 * the stored entity to the new area; null when the original has no indicator.
	 */
	private Indicator privateCopyIndicator(ReportTemplateArea originalArea, ReportTemplateArea newArea)
			throws BusinessException, InstantiationException, IllegalAccessException, DataSetException {
		if (originalArea.getIndicator() == null) {
			return null;
		}
		
		DashboardManager originalDashboard = getDashboardManagerForReportTemplate(originalArea.getReportTemplate().getId());
		IIndicator originalIndicator = originalDashboard.getAreas().get(originalDashboard.getId()).getIndicators().get(originalArea.getIndicator().getUniqueId());
		
		// Destination dashboard belongs to the new template, loaded on first use.
		DashboardManager destinationDashboard = getDashboardManagerForReportTemplate(newArea.getReportTemplate().getId());
		
		Area destinationArea = getDashboardArea(destinationDashboard);
		
		IIndicator newIndicator = destinationDashboard.copyIndicator(originalIndicator, destinationArea, getReportTemplateAreaIndicatorID(newArea));
		getDashboardPersistenceDB().saveIndicatorConfiguration(newIndicator);
		Indicator newIndicatorDB = getDashboardPersistenceDB().getIndicatorFromDB(newIndicator);
		
		newArea.setIndicator(newIndicatorDB);
		newArea = this.dbService.getReportTemplateAreaDataSet().update(newArea);
		return newIndicatorDB;
	}
	
	/**
	 * Duplicates an instance under the same template with the given title and business key,
	 * copying each area with its indicator, translations and SQL entries. Area types are
	 * re-checked against the template's context, and the first unsupported type aborts the copy.
	 * The transaction is committed or rolled back only when this method opened it, and the copy is
	 * reloaded eagerly.
	 */
	private ReportInstance privateCopyReportInstance(ReportInstance originalReportInstance, String title, String businessKey)
			throws DataSetException, InvalidReportTemplateConfigurationException, BusinessException,
			InstantiationException, IllegalAccessException {
		boolean wasTransactionActive = DIFRepositoryFactory.openTransaction();
		
		IReportTemplateContext contextClass = getReportTemplateContext(originalReportInstance.getReportTemplate().getContextClassId());
		
		ReportInstance newReportInstance = new ReportInstance();
		
		newReportInstance.setReportTemplate(originalReportInstance.getReportTemplate());
		newReportInstance.setTitle(title);
		// Copies always start editable, whatever the original's readonly flag.
		newReportInstance.setReadonly(false);
		newReportInstance.setBusinessKey(businessKey);
		
		// Inserted first so new areas can reference it and its id can name the destination
		// dashboard.
		newReportInstance = this.dbService.getReportInstanceDataSet().insert(newReportInstance);
		
		for (ReportInstanceArea originalArea : originalReportInstance.getReportInstanceAreas()) {
			
			// The context's allowed area types can differ from when the original was built, so
			// each area is checked before copying.
			if (!contextClass.getAvailableAreaTypes().contains(AreaType.fromDBRepresentation(originalArea.getType()))) {
				if (!wasTransactionActive) {
					DIFRepositoryFactory.getSession().getTransaction().rollback();
				}
				
				throw new InvalidReportTemplateConfigurationException(
						"The report area type (" + originalArea.getType()
								+ ") is not compatible with the ReportTemplateContext (ID:"+contextClass.getID()+") given supported area types "
								+ contextClass.getAvailableAreaTypes().toString());
			}
			
			ReportInstanceArea newArea = new ReportInstanceArea();
			
			newArea.setReportInstance(newReportInstance);
			// The copied area keeps the original's link to its template area.
			newArea.setReportTemplateArea(originalArea.getReportTemplateArea());
			newArea.setTitle(originalArea.getTitle());
			newArea.setShowTitle(originalArea.isShowTitle());
			newArea.setPosition(originalArea.getPosition());
			newArea.setContent(originalArea.getContent());
			newArea.setPrivate_(originalArea.isPrivate_());
			newArea.setCustomizable(originalArea.isCustomizable());
			newArea.setMandatory(originalArea.isMandatory());
			newArea.setType(originalArea.getType());
			newArea.setLanguage(originalArea.getLanguage());
			newArea.setMaxSize(originalArea.getMaxSize());
			
			// Inserted before its children and indicator, which need its id.
			newArea = this.dbService.getReportInstanceAreaDataSet().insert(newArea);
			
			// Copies the indicator into the new instance's dashboard under "reportInstance" plus
			// this area's id.
			privateCopyIndicator(originalArea, newArea);
			
			for (ReportInstanceAreaTrans originalTrans : originalArea.getReportInstanceAreaTranses()) {
				ReportInstanceAreaTrans newTrans = new ReportInstanceAreaTrans();
				newTrans.setReportInstanceArea(newArea);
				newTrans.setLanguage(originalTrans.getLanguage());
				newTrans.setContent(originalTrans.getContent());
				newTrans.setTitle(originalTrans.getTitle());
				newTrans = this.dbService.getReportInstanceAreaTransDataSet().insert(newTrans);
			}
			
			for (ReportInstanceAreaSql originalSql : originalArea.getReportInstanceAreaSqls()) {
				ReportInstanceAreaSql newSql = new ReportInstanceAreaSql();
				newSql.setName(originalSql.getName());
				newSql.setReportInstanceArea(newArea);
				newSql.setSqlDataSource(originalSql.getSqlDataSource());
				newSql.setSql(originalSql.getSql());
				newSql = this.dbService.getReportInstanceAreaSqlDataSet().insert(newSql);
			}
			
		}
		
		if (!wasTransactionActive) {
			DIFRepositoryFactory.getSession().getTransaction().commit();
		}
		
		// Reloaded eagerly so the returned instance includes its copied areas and children.
		newReportInstance = getReportInstance(newReportInstance.getId(), true);
		
		return newReportInstance;
	}

	/**
	 * Turns a template into a new instance: each template area becomes an instance area linked
	 * back to it, with its indicator copied into the instance's dashboard and its translations and
	 * SQL entries converted to instance types. Area types are checked against the context first,
	 * and an unsupported type aborts creation, with a rollback only if this method opened the
	 * transaction.
	 */
	private ReportInstance privateNewReportInstance(ReportTemplate reportTemplate, String title, String businessKey)
			throws DataSetException, InvalidReportTemplateConfigurationException, BusinessException,
			InstantiationException, IllegalAccessException {
		boolean wasTransactionActive = DIFRepositoryFactory.openTransaction();
		
		IReportTemplateContext contextClass = getReportTemplateContext(reportTemplate.getContextClassId());
		
		ReportInstance newReportInstance = new ReportInstance();
		
		newReportInstance.setReportTemplate(reportTemplate);
		newReportInstance.setTitle(title);
		// New instances start editable.
		newReportInstance.setReadonly(false);
		newReportInstance.setBusinessKey(businessKey);
		
		// The instance row must exist before its areas and dashboard can be created.
		newReportInstance = this.dbService.getReportInstanceDataSet().insert(newReportInstance);
		
		for (ReportTemplateArea originalArea : reportTemplate.getReportTemplateAreas()) {
			
			if (!contextClass.getAvailableAreaTypes().contains(AreaType.fromDBRepresentation(originalArea.getType()))) {
				if (!wasTransactionActive) {
					DIFRepositoryFactory.getSession().getTransaction().rollback();
				}
				
				throw new InvalidReportTemplateConfigurationException(
						"The report area type (" + originalArea.getType()
								+ ") is not compatible with the ReportTemplateContext (ID:"+contextClass.getID()+") given supported area types "
								+ contextClass.getAvailableAreaTypes().toString());
			}
			
			ReportInstanceArea newArea = new ReportInstanceArea();
			
			newArea.setReportInstance(newReportInstance);
			// The instance area keeps a reference to the template area it came from.
			newArea.setReportTemplateArea(originalArea);
			newArea.setTitle(originalArea.getTitle());
			newArea.setShowTitle(originalArea.isShowTitle());
			newArea.setPosition(originalArea.getPosition());
			newArea.setContent(originalArea.getContent());
			newArea.setPrivate_(originalArea.isPrivate_());
			newArea.setCustomizable(originalArea.isCustomizable());
			newArea.setMandatory(originalArea.isMandatory());
			newArea.setType(originalArea.getType());
			newArea.setLanguage(originalArea.getLanguage());
			newArea.setMaxSize(originalArea.getMaxSize());
			
			// Inserted so its id can form the instance indicator ID and parent the copied
			// children.
			newArea = this.dbService.getReportInstanceAreaDataSet().insert(newArea);
			
			// Template indicator copied into this instance's dashboard; template areas without an
			// indicator give instance areas without one.
			privateCopyIndicator(originalArea, newArea);
			
			// Template translations become instance translations with the same language, content
			// and title.
			for (ReportTemplateAreaTrans originalTrans : originalArea.getReportTemplateAreaTranses()) {
				ReportInstanceAreaTrans newTrans = new ReportInstanceAreaTrans();
				newTrans.setReportInstanceArea(newArea);
				newTrans.setLanguage(originalTrans.getLanguage());
				newTrans.setContent(originalTrans.getContent());
				newTrans.setTitle(originalTrans.getTitle());
				newTrans = this.dbService.getReportInstanceAreaTransDataSet().insert(newTrans);
			}
			
			// Template SQL entries become instance SQL entries with the same name, data source and
			// text.
			for (ReportTemplateAreaSql originalSql : originalArea.getReportTemplateAreaSqls()) {
				ReportInstanceAreaSql newSql = new ReportInstanceAreaSql();
				newSql.setName(originalSql.getName());
				newSql.setReportInstanceArea(newArea);
				newSql.setSqlDataSource(originalSql.getSqlDataSource());
				newSql.setSql(originalSql.getSql());
				newSql = this.dbService.getReportInstanceAreaSqlDataSet().insert(newSql);
			}
			
		}
		
		// Commits the instance and all its areas together when this method owns the transaction.
		if (!wasTransactionActive) {
			DIFRepositoryFactory.getSession().getTransaction().commit();
		}
		
		// Reloaded eagerly so the returned instance carries its areas, translations, SQL entries
		// and indicators.
		newReportInstance = getReportInstance(newReportInstance.getId(), true);
		
		return newReportInstance;
	}
	
}
