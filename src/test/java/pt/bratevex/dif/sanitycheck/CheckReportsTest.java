/*
 * Runs the difreportsCheckReports sanity check suite over report sources. These are the fields of
 * the sanity-reports configuration point, the business report paths and document entries given by
 * the Reports binding, and files under a conf folder in the directory named by
 * jboss.server.home.dir. The static paths and entries feed Reports. reset clears them, the
 * configuration and the system property after every test, so each test sees only what it sets up.
 */
package pt.bratevex.dif.sanitycheck;

import static org.junit.Assert.*;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;

import org.junit.*;
import org.junit.rules.TemporaryFolder;

import net.sf.jasperreports.engine.JRDefaultScriptlet;

import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.sanitycheck.annotations.SanityCheckTest;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;
import pt.bratevex.utils.config.IConfigurations;
import pt.bratevex.utils.config.impl.ConfigurationsImpl;
import pt.bratevex.utils.ioc.modules.IIoCModule;
import pt.bratevex.utils.ioc.modules.IoCBinder;

public class CheckReportsTest {

    /**
     * Static so the Reports instance created by the registry sees what the test set. null means
     * that source adds nothing.
     */
    static Set<String> paths;
    static List<DocumentRepositoryEntry> entries;

    public static class Module implements IIoCModule {
        public void configure(IoCBinder binder) {
            binder.bind(ISanityCheckBusinessReports.class, Reports.class);
        }
    }

    public static class Reports implements ISanityCheckBusinessReports {
        public List<DocumentRepositoryEntry> getBusinessReportsDocumentRepository() {
            return entries;
        }

        public Set<String> getBusinessReportsPaths() {
            return paths;
        }
    }

    public static class FailingScriptlet extends JRDefaultScriptlet {
        public void beforeReportInit() {
            // The cause is a NullPointerException with no message, so the failure can only be
            // described by the cause's class name.
            throw new IllegalStateException(new NullPointerException());
        }
    }

    /**
     * Fields a and b are read as report paths. The default for a is a broken report, which the
     * failing test reaches by writing "#DefaultValue#".
     */
    public static class Config {
        String a = "sanity/broken.jrxml";
        String b;
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static ConfigurationsImpl configs() {
        return (ConfigurationsImpl) DIFIoCRegistry.get(IConfigurations.class);
    }

    static void config(String a, String b) {
        Properties p = new Properties();
        p.setProperty("a", a);
        p.setProperty("b", b);
        // Writes both fields as properties of the configuration point under an empty id.
        configs().writeConfiguration("sanity-reports", "", p);
    }

    static TestResult run() throws Exception {
        // The suite is looked up by name. Each @SanityCheckTest method on it is invoked, and the
        // last result is returned, or null if none is found.
        Object suite = DIFIoCRegistry.getRegistry().getImplementation(ISanityCheckTestSuite.class, "difreportsCheckReports");
        TestResult result = null;
        for (Method m : suite.getClass().getMethods()) {
            if (m.isAnnotationPresent(SanityCheckTest.class)) {
                result = (TestResult) m.invoke(suite);
            }
        }
        return result;
    }

    @BeforeClass
    public static void register() {
        configs().registerConfigurationPoint("sanity-reports", Config.class);
    }

    @After
    public void reset() {
        paths = null;
        entries = null;
        configs().writeConfiguration("sanity-reports", "", new Properties());
        // Cleared so later tests don't scan the temporary conf folder.
        System.clearProperty("jboss.server.home.dir");
    }

    @Test
    public void passesWhenEveryReportIsGoodOrMissingAndNullSourcesAddNothing() throws Exception {
        // A good report and a missing path both pass, and the null paths and entries contribute
        // nothing.
        config("sanity/good.jrxml", "sanity/missing.jrxml");
        TestResult result = run();
        assertEquals(result.getErrorMessage(), ExecutionResult.PASSED, result.getExecutionResult());
    }

    @Test
    public void failsNamingEachBrokenOrNonUtf8ReportOfEverySource() throws Exception {
        // The same broken report is placed in four sources: a listed path, a file under conf/sub,
        // a repository entry, and the configuration default.
        byte[] broken = Files.readAllBytes(Paths.get(getClass().getResource("/sanity/broken.jrxml").toURI()));
        File brokenFile = tmp.newFile("b.jrxml");
        Files.write(brokenFile.toPath(), broken);
        File conf = new File(tmp.getRoot(), "conf/sub/x.jrxml");
        conf.getParentFile().mkdirs();
        Files.write(conf.toPath(), broken);
        DocumentRepositoryEntry entry = new DocumentRepositoryEntry();
        entry.setBytes(broken);
        entry.setFileName("sanity-e.jrxml");
        DIFIoCRegistry.get(IDocumentRepositoryManager.class).addDocument(entry);
        config("#DefaultValue#", "sanity/latin1.jrxml");
        // failures with no cause, and with a cause that has no message
        String good = new String(Files.readAllBytes(Paths.get(getClass().getResource("/sanity/good.jrxml").toURI())), UTF_8);
        File unstyled = tmp.newFile("s.jrxml"), scripted = tmp.newFile("n.jrxml");
        // Referencing an undefined style "none" fails with no cause, and the check must name the
        // unresolved style.
        Files.write(unstyled.toPath(), good.replace("<reportElement ", "<reportElement style=\"none\" ").getBytes(UTF_8));
        // The failing scriptlet is attached where the good report has name="g", so filling it
        // fails with a cause whose message is empty.
        Files.write(scripted.toPath(), good.replace("name=\"g\"", "name=\"g\" scriptletClass=\"" + FailingScriptlet.class.getName() + "\"").getBytes(UTF_8));
        paths = new HashSet<String>(Arrays.asList(brokenFile.getPath(), unstyled.getPath(), scripted.getPath()));
        entries = Collections.singletonList(entry);
        // conf/sub/x.jrxml lies under this directory, so the suite must find it without it being
        // listed.
        System.setProperty("jboss.server.home.dir", tmp.getRoot().getPath());

        TestResult result = run();
        String message = result.getErrorMessage();
        assertEquals(ExecutionResult.FAILED, result.getExecutionResult());
        // Each failing report must be named in bold, the repository entry by its table id and file
        // name. The broken report's own error text, and the note on the non-UTF-8 report, must
        // also appear.
        for (String part : new String[] {"<b>sanity/broken.jrxml</b>", "<b>" + brokenFile.getPath() + "</b>", "<b>" + conf.getPath() + "</b>",
                "<b>" + unstyled.getPath() + "</b>", "<i>Could not resolve style(s): none.</i>", "<b>" + scripted.getPath() + "</b>",
                "<i>java.lang.NullPointerException</i>", "Table ID: " + entry.getId() + " | File Name: sanity-e.jrxml</b>", "undefined for the type CharSequence", "<b>.replace</b> was found", "<b>sanity/latin1.jrxml</b>: This report is in"}) {
            assertTrue(part + " in " + message, message.contains(part));
        }
    }
}
