/*
 * Fills an example_order table with three orders for two customers, defines a report context with
 * id "orders", and writes one generated report for a customer to a file. For each new template,
 * the context adds an HTML introduction area and a FreeMarker table area, and attaches a named SQL
 * query to the table area. The query's rows reach the template as a list variable. Module binds
 * Context through ReportTemplateManager.addBind, and main asks for a template of the same "orders"
 * id. main runs createOrders first so the query has rows. It then creates a template, creates an
 * instance bound to the command-line business key, and generates that instance in the requested
 * format.
 */
package pt.bratevex.example;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.Map;

import org.hibernate.Session;

import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;
import pt.bratevex.dif.dem.managers.impl.model.data.ReportInstance;
import pt.bratevex.dif.dem.managers.impl.model.data.ReportTemplate;
import pt.bratevex.dif.dem.managers.impl.model.data.ReportTemplateArea;
import pt.bratevex.dif.dem.managers.impl.model.data.ReportTemplateAreaSql;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.reporting.engine.AbstractFreeMarkerReportTemplateContext;
import pt.bratevex.dif.reporting.engine.ReportGenerationConfig;
import pt.bratevex.dif.reporting.engine.ReportTemplateManager;
import pt.bratevex.dif.reporting.engine.types.AreaType;
import pt.bratevex.dif.reporting.engine.types.ReportOutputFormat;
import pt.bratevex.dif.reporting.engine.types.ReportTemplateContextID;
import pt.bratevex.utils.common.IBeanAttributes;
import pt.bratevex.utils.ioc.modules.IIoCModule;
import pt.bratevex.utils.ioc.modules.IoCBinder;

/**
 * Generates the orders report of a customer: java ReportExample businessKey HTML|PDF|PDF_SIGNED outputFile [watermark]
 */
public class ReportExample {

    /** The application's report context: an introduction and the customer's orders. */
    @ReportTemplateContextID("orders")
    public static class Context extends AbstractFreeMarkerReportTemplateContext {

        /**
         * The areas are added at positions 1 and 2, and then the SQL is attached to the second
         * area. The SQL is named "orders" because the FreeMarker content loops over a variable of
         * that name and reads item and quantity, the two columns the query selects.
         */
        @Override
        public void addDefaultAreasToTemplate(ReportTemplate reportTemplate) throws DataSetException {
            addArea(reportTemplate, AreaType.HTML, 1L, "Introduction", "<p>These are the orders placed by the customer.</p>");
            ReportTemplateArea orders = addArea(reportTemplate, AreaType.FREE_MARKER, 2L, "Orders",
                    "<table><#list orders as order><tr><td>${order.item}</td><td>${order.quantity}</td></tr></#list></table>");
            // The SQL row refers to the area object returned by insert, so the area must be stored
            // before this row.
            ReportTemplateAreaSql sql = new ReportTemplateAreaSql();
            sql.setReportTemplateArea(orders);
            sql.setName("orders");
            // The placeholder sits inside single quotes, so it is compared as a string with
            // business_key. With C1 as the key, the list holds Pencils 12 and then Notebooks 3, in
            // id order.
            sql.setSql("select item, quantity from example_order where business_key = ':businessKey' order by id");
            getDBService().getReportTemplateAreaSqlDataSet().insert(sql);
        }

        /**
         * Builds one area with its title shown and inserts it. The type is stored as the
         * AreaType's database representation. The inserted object is returned so that an SQL row
         * can be linked to it.
         */
        private ReportTemplateArea addArea(ReportTemplate reportTemplate, AreaType type, Long position, String title, String content)
                throws DataSetException {
            ReportTemplateArea area = new ReportTemplateArea();
            area.setReportTemplate(reportTemplate);
            area.setType(type.getDBRepresentation());
            area.setPosition(position);
            area.setTitle(title);
            area.setShowTitle(true);
            area.setContent(content);
            return getDBService().getReportTemplateAreaDataSet().insert(area);
        }

        /**
         * No lookup is done: the key is only wrapped under "businessKey". Any key is accepted, and
         * one without orders gives an empty list.
         */
        @Override
        public IBeanAttributes getReportInstanceAssociatedBusinessObjectByID(String businessKey) {
            GenericBeanAttributes customer = new GenericBeanAttributes();
            customer.put("businessKey", businessKey);
            return customer;
        }

        /**
         * Copies the attributes into the template variables, so businessKey becomes a variable.
         * The cast holds only for objects built by the method above.
         */
        @Override
        public Map<String, Object> getContextVarsForBusinessObject(IBeanAttributes businessObject) {
            return new HashMap<String, Object>((GenericBeanAttributes) businessObject);
        }

        /**
         * Returns an empty map rather than null.
         */
        @Override
        public Map<String, String> getSQLTemplates() {
            return new HashMap<String, String>();
        }

        @Override
        public String getTemplateURL() {
            return "example/report-page.ftl";
        }
    }

    /** Registers the application's report context with the host. */
    public static class Module implements IIoCModule {

        @Override
        public void configure(IoCBinder binder) {
            ReportTemplateManager.addBind(Context.class, binder);
        }
    }

    /** The application's data: the orders of two customers. */
    static void createOrders() throws Exception {
        // Drops and recreates the table, so every run starts from the same three rows. The inserts
        // go through the Hibernate session's JDBC connection and are committed only by the final
        // commit, which an exception would skip.
        Session session = DIFRepositoryFactory.getSession();
        session.beginTransaction();
        Connection connection = session.connection();
        connection.createStatement().execute("drop table if exists example_order");
        connection.createStatement().execute(
                "create table example_order (id int auto_increment primary key, business_key varchar(20), item varchar(50), quantity int)");
        PreparedStatement insert = connection.prepareStatement("insert into example_order (business_key, item, quantity) values (?, ?, ?)");
        // Each row gives business key, item and quantity, in the order of the three placeholders.
        // C1 gets two orders and C2 gets one.
        Object[][] orders = {{"C1", "Pencils", 12}, {"C1", "Notebooks", 3}, {"C2", "Ink", 2}};
        for (Object[] order : orders) {
            for (int i = 0; i < order.length; i++) {
                // JDBC parameters start at 1, so array index 0 goes to parameter 1.
                insert.setObject(i + 1, order[i]);
            }
            insert.execute();
        }
        session.getTransaction().commit();
    }

    /**
     * Arguments are the business key, a format name and an output path, with an optional
     * watermark. Fewer than three arguments throw ArrayIndexOutOfBoundsException.
     */
    public static void main(String[] args) throws Exception {
        createOrders();
        ReportTemplateManager manager = ReportTemplateManager.getInstance();
        ReportTemplate template = manager.newReportTemplate("orders", "Orders");
        // The instance is bound to args[0] and titled, for example, "Orders of C1".
        ReportInstance instance = manager.newReportInstance(template.getId(), args[0], "Orders of " + args[0]);

        // valueOf needs the exact constant name, such as PDF, and throws IllegalArgumentException
        // for anything else. No language is requested.
        ReportGenerationConfig config = new ReportGenerationConfig(ReportOutputFormat.valueOf(args[1]), null);
        // The signature id is set whatever the format. The tests pair such an id with PDF_SIGNED
        // to pick the signer bound under that id.
        config.setBusinessDigitalSignaturId("default");
        // The watermark is used only when a fourth argument is given.
        if (args.length > 3) {
            config.setWatermakerText(args[3]);
        }
        // Files.write creates the file or truncates an existing one before writing the whole
        // output.
        Files.write(Paths.get(args[2]), manager.generate(instance.getId(), config, null).toByteArray());
    }
}
