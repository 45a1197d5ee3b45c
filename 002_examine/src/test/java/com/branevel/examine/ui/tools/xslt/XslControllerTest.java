/*
 * Starts the test context once per class and binds an "admin" session per test. The first test
 * drives XslController: it transforms with a parameter map and saves the XSLT under a name. It
 * then reloads the record through XsltInfoService, saves it again with a changed parameter, and
 * deletes it, checking that the record and its file are gone. The other tests check that a
 * transform with an empty map applies no parameters from the previous transform, and that a
 * stylesheet that is not well-formed returns null and opens one child window.
 */
package com.branevel.examine.ui.tools.xslt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.TestApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.tools.xslt.XsltInfo;
import com.branevel.examine.domain.tools.xslt.XsltInfoService;

import java.io.File;
import java.util.Collections;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Transform with parameters; save an XSLT under a name, reopen it, save it edited, delete it.
 */
public class XslControllerTest {

    /**
     * The template matches the root and selects p, the document element, so with g = "Hi " the
     * input <p>Ann</p> gives <o>Hi Ann</o>; with g unset, $g is empty and the output is
     * <o>Ann</o>.
     */
    static final String XSL = "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
            + "<xsl:param name='g'/><xsl:template match='/'><o><xsl:value-of select='concat($g, p)'/></o>"
            + "</xsl:template></xsl:stylesheet>";

    private ExamineApp app;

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
    }

    @After
    public void unbind() {
        TestApp.unbind(app);
    }

    @Test
    public void transformsSavesReopensAndDeletes() throws Exception {
        XslController ctl = new XslController();
        String out = ctl.doTransform("<p>Ann</p>", XSL, Collections.singletonMap("g", "Hi "));
        // Only the end of the output is checked, so whatever is written before the o element does
        // not affect the test.
        assertTrue(out, out.endsWith("<o>Hi Ann</o>"));

        XsltInfoService svc = ConfigUtil.get().getBean(XsltInfoService.class);
        XsltInfo info = new XsltInfo();
        info.setUserName("admin");
        // Reassigned to the stored record so that info.getId() can be used for the lookups below.
        info = ctl.saveXslt(info, "t.xsl", XSL, Collections.singletonMap("g", "Hi "));

        // reopened as the list does, then saved again with an edited parameter
        XsltInfo reopened = svc.getXsltInfo(info.getId());
        assertEquals("Hi ", reopened.getParameters().get("g"));
        ctl.saveXslt(reopened, "t.xsl", XSL, Collections.singletonMap("g", "Hello "));
        assertEquals("Hello ", svc.getXsltInfo(info.getId()).getParameters().get("g"));
        // The stylesheet text reads back unchanged after the second save.
        assertEquals(XSL, svc.getXsltInfo(info.getId()).getXsltContents());

        svc.deleteXsltInfo(info.getId());
        assertNull(svc.getXsltInfo(info.getId()));
        // The file path is taken from the record loaded before deletion, because the record can no
        // longer be fetched afterwards.
        assertFalse(new File(reopened.getXsltFilePath()).exists());
    }

    /** Parameters deleted in the tool are not applied to the next transform of the same controller. */
    @Test
    public void transformWithoutParametersDropsThoseOfTheLastTransform() {
        XslController ctl = new XslController();
        ctl.doTransform("<p>Ann</p>", XSL, Collections.singletonMap("g", "Hi "));
        // An empty map rather than null; the expected "Ann" shows that "Hi " from the previous
        // call was not kept.
        String out = ctl.doTransform("<p>Ann</p>", XSL, Collections.<String, String>emptyMap());
        assertTrue(out, out.endsWith("<o>Ann</o>"));
    }

    /** A faulty XSLT gives no result and an error dialog. */
    @Test
    public void faultyXsltOpensErrorDialog() {
        // The stylesheet text is cut off after its opening name, so it is not well-formed; the
        // parameters are null.
        assertNull(new XslController().doTransform("<p/>", "<xsl:stylesheet", null));
        // The single child window is the error dialog opened by the failed transform.
        assertEquals(1, app.getMainWindow().getChildWindows().size());
    }
}
