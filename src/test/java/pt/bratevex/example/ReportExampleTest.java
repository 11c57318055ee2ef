/*
 * Checks end to end that the example report, generated as HTML for one instance of the "orders"
 * template, shows its introduction text first, then the Pencils row, then the Notebooks row, and
 * has no Ink anywhere.
 */
package pt.bratevex.example;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import pt.bratevex.dif.dem.managers.impl.model.data.ReportInstance;
import pt.bratevex.dif.dem.managers.impl.model.data.ReportTemplate;
import pt.bratevex.dif.reporting.engine.ReportGenerationConfig;
import pt.bratevex.dif.reporting.engine.ReportTemplateManager;
import pt.bratevex.dif.reporting.engine.types.ReportOutputFormat;

public class ReportExampleTest {

    @Test
    public void generatesTheExampleReportWithItsAreasInPositionOrder() throws Exception {
        ReportExample.createOrders();
        ReportTemplateManager manager = ReportTemplateManager.getInstance();
        ReportTemplate template = manager.newReportTemplate("orders", "Orders");
        ReportInstance instance = manager.newReportInstance(template.getId(), "C1", "Orders of C1");

        String html = manager.generate(instance.getId(), new ReportGenerationConfig(ReportOutputFormat.HTML, null), null).toString();

        int introduction = html.indexOf("These are the orders placed by the customer.");
        int pencils = html.indexOf("<td>Pencils</td>");
        int notebooks = html.indexOf("<td>Notebooks</td>");
        // indexOf gives -1 for text that is absent, so this chain also fails when any of the three
        // is missing. The check introduction > 0 rules out -1 for the introduction, and each later
        // index must then be greater than a non-negative one before it. The whole HTML is the
        // failure message, so a failing run shows what was generated.
        assertTrue(html, introduction > 0 && introduction < pencils && pencils < notebooks);
        assertFalse(html, html.contains("Ink"));
    }
}
