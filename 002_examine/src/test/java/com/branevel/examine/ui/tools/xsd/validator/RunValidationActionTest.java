/*
 * Starts the test context once per class, binds an "admin" session per test, and subscribes the
 * test to ValidationCompletedEvent so results collect in arrival order. schema() writes the XSD
 * into the examine.data.dir directory and stores a SchemaInfo record pointing at it. The tests
 * validate against one schema and against a scenario through RunValidationAction. They check that
 * one schema shared by two scenarios survives deleting either scenario. They also check that a
 * failed single-schema validation shows a message through TestApp.shown instead of firing an
 * event.
 */
package com.branevel.examine.ui.tools.xsd.validator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.TestApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.events.EventSubscriber;
import com.branevel.examine.domain.schemas.SchemaInfo;
import com.branevel.examine.domain.schemas.SchemaInfoService;
import com.branevel.examine.domain.tools.validation.ValidationScenario;
import com.branevel.examine.domain.tools.validation.ValidationScenarioService;
import com.branevel.examine.ui.tools.xsd.validator.events.ValidationCompletedEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Validate an XML against one schema and against a validation scenario, as the validator
 * tool's dialog does.
 */
public class RunValidationActionTest {

    /**
     * Declares one element n of type xs:int in urn:t with qualified element form, so "<n
     * xmlns='urn:t'>1</n>" is valid and content "x" fails the int type.
     */
    static final String XSD = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' targetNamespace='urn:t'"
            + " elementFormDefault='qualified'><xs:element name='n' type='xs:int'/></xs:schema>";

    private ExamineApp app;
    /**
     * A fresh list per test instance, so indexes 0, 1 and 2 follow the order of the validate calls
     * in one test.
     */
    private final List<ValidationCompletedEvent> results = new ArrayList<ValidationCompletedEvent>();

    @BeforeClass
    public static void start() throws Exception {
        TestApp.startContext();
    }

    @AfterClass
    public static void stop() {
        TestApp.stopContext();
    }

    @Before
    public void bind() throws Exception {
        app = TestApp.bind("admin");
        app.getEventRouter().addSubscriber(this);
    }

    @After
    public void unbind() {
        TestApp.unbind(app);
    }

    @EventSubscriber(ValidationCompletedEvent.class)
    public void completed(ValidationCompletedEvent evt) {
        results.add(evt);
    }

    /**
     * Writes the file under the given name each call and returns the stored record, whose id the
     * validation calls and scenarios use.
     */
    private SchemaInfo schema(String name) throws Exception {
        File f = new File(System.getProperty("examine.data.dir"), name);
        FileUtils.writeStringToFile(f, XSD);
        SchemaInfo info = new SchemaInfo();
        info.setName(name);
        info.setUserName("admin");
        // The absolute path is stored, so the record does not depend on the working directory.
        info.setSchemaFilePath(f.getAbsolutePath());
        return ConfigUtil.get().getBean(SchemaInfoService.class).saveSchemaInfo(info);
    }

    @Test
    public void validatesAgainstSchemaAndScenario() throws Exception {
        SchemaInfo sch = schema("n.xsd");
        ValidationScenario sc = new ValidationScenario("sc");
        sc.getSchemas().add(sch);
        // Reassigned to the stored scenario so that sc.getId() is set.
        sc = ConfigUtil.get().getBean(ValidationScenarioService.class).saveScenario(sc);

        new RunValidationAction().validateAgainstSchema(sch.getId(), "<n xmlns='urn:t'>1</n>");
        new RunValidationAction().validateAgainstScenario(sc.getId(), "<n xmlns='urn:t'>1</n>");
        // Each of the two validate calls above fired exactly one completed event for the valid
        // document.
        assertEquals(2, results.size());
        assertTrue(results.get(0).isResult() && results.get(1).isResult());

        new RunValidationAction().validateAgainstScenario(sc.getId(), "<n xmlns='urn:t'>x</n>");
        // A scenario validation of invalid content still fires an event, with a false result.
        assertFalse(results.get(2).isResult());
        // The document is 22 characters long, so column 23 is the position just past the closing
        // </n> tag, where the error is reported.
        assertTrue(results.get(2).getMsg(), results.get(2).getMsg().endsWith("(line 1, column 23)"));
    }

    /** A schema may belong to several scenarios; deleting one scenario leaves the other whole. */
    @Test
    public void schemaIsSharedByScenarios() throws Exception {
        ValidationScenarioService svc = ConfigUtil.get().getBean(ValidationScenarioService.class);
        SchemaInfo sch = schema("shared.xsd");
        ValidationScenario a = new ValidationScenario("a");
        a.getSchemas().add(sch);
        a = svc.saveScenario(a);
        ValidationScenario b = new ValidationScenario("b");
        b.getSchemas().add(sch);
        b = svc.saveScenario(b);

        svc.deleteScenario(a.getId());
        // Scenario b still holds its one schema after a is deleted.
        assertEquals(1, svc.getScenario(b.getId()).getSchemas().size());
    }

    /** A failed schema validation shows the error with its position and fires no event. */
    @Test
    public void invalidXmlAgainstSchemaShowsErrorWithPosition() throws Exception {
        SchemaInfo sch = schema("e.xsd");
        new RunValidationAction().validateAgainstSchema(sch.getId(), "<n xmlns='urn:t'>x</n>");
        // Unlike the scenario path, a failed single-schema validation fires no completed event.
        assertTrue(results.isEmpty());
        // TestApp.shown records what was shown to the user in this session; exactly one message is
        // expected.
        assertEquals(1, TestApp.shown(app).size());
        assertTrue(TestApp.shown(app).get(0), TestApp.shown(app).get(0).endsWith("(line 1, column 23)"));
    }
}
