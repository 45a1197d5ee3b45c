/*
 * Binds a session before each test and registers the test object as a subscriber, so each
 * UpdateNamespacesEvent and XPathResultEvent is appended to events in the order it fires. In the
 * first test, a RawXmlViewer with an XmlInputChangeListener publishes the prefix map of the
 * displayed XML. That map is then given to an XPathEvaluator. In the second test, a malformed
 * expression yields a result event that carries an error and no result.
 */
package com.branevel.examine.ui.tools.xpath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.TestApp;
import com.branevel.examine.domain.events.EventSubscriber;
import com.branevel.examine.ui.tools.xml.RawXmlViewer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The XPath tool takes the namespaces of the input XML and evaluates an expression with them.
 */
public class XPathEvaluatorTest {

    /**
     * Two prefixes and two m:id elements, so //m:id matches 2 nodes; o:n only adds the o namespace
     * to the map.
     */
    static final String XML = "<m:order xmlns:m='urn:m' xmlns:o='urn:o'><m:id>7</m:id><o:n/><m:id>8</m:id></m:order>";

    private ExamineApp app;
    /**
     * JUnit creates a new instance for each test, so the list starts empty and event indexes start
     * at 0 in every test.
     */
    private final List<Object> events = new ArrayList<Object>();

    @Before
    public void bind() throws Exception {
        app = TestApp.bind(null);
        app.getEventRouter().addSubscriber(this);
    }

    @After
    public void unbind() {
        TestApp.unbind(app);
    }

    @EventSubscriber(UpdateNamespacesEvent.class)
    public void namespaces(UpdateNamespacesEvent evt) {
        events.add(evt);
    }

    @EventSubscriber(XPathResultEvent.class)
    public void result(XPathResultEvent evt) {
        events.add(evt);
    }

    @Test
    public void evaluatesWithTheNamespacesOfTheInput() {
        RawXmlViewer input = new RawXmlViewer();
        input.getTextField().addListener(new XmlInputChangeListener(input));
        input.displayXml(XML);
        Map<String, String> ns = ((UpdateNamespacesEvent) events.get(0)).getNSMap();
        assertEquals("urn:m", ns.get("m"));
        assertEquals("urn:o", ns.get("o"));

        new XPathEvaluator("//m:id", input.getCurrentXml(), ns).evaluate();
        // Index 1, because the namespace event from displayXml came first.
        XPathResultEvent res = (XPathResultEvent) events.get(1);
        assertNull(res.getError());
        assertEquals(2, ((Collection<?>) res.getResult()).size());
    }

    @Test
    public void badExpressionGivesTheError() {
        // Missing closing parenthesis and a null namespace map; no viewer is involved, so the
        // result event is the first and only one recorded.
        new XPathEvaluator("count(//m:id", XML, null).evaluate();
        XPathResultEvent res = (XPathResultEvent) events.get(0);
        assertNull(res.getResult());
        assertNotNull(res.getError().getMessage());
    }
}
