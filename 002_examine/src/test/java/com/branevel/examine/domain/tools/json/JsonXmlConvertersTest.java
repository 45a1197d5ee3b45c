/*
 * Round-trips one namespaced XML document through JSON in BadgerFish and in mapped notation, and
 * checks that truncated JSON and unclosed XML are rejected. Each case builds a new converter and
 * passes it a notation config, or null where the test needs no config.
 */
package com.branevel.examine.domain.tools.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.codehaus.jettison.json.JSONException;
import org.junit.Test;

/**
 * XML to JSON and back, in BadgerFish and in mapped notation.
 */
public class JsonXmlConvertersTest {

    @Test
    public void convertsBothWaysInBothNotations() throws Exception {
        String xml = "<m:a xmlns:m='urn:m'><m:id>7</m:id></m:a>";
        String bf = new XmlJsonConverter().xmlToJsonUsingBadgerFish(xml, new BadgerFishNotationConfig());
        // BadgerFish keeps the prefixed names, puts the namespace declaration under "@xmlns" and
        // the element text under "$", so 7 stays a string.
        assertEquals("{\"m:a\":{\"@xmlns\":{\"m\":\"urn:m\"},\"m:id\":{\"$\":\"7\"}}}", bf);
        assertTrue(new JsonXmlConverter().jsonToXmlUsingBadgerFish(bf, null).contains("<m:id>7</m:id>"));

        MappedNotationConfig cfg = new MappedNotationConfig();
        // Mapping "urn:m" to "p" makes mapped notation write "p.a" and "p.id" instead of the XML
        // prefix "m".
        cfg.getXmlnsToJsnsMap().put("urn:m", "p");
        String mapped = new XmlJsonConverter().xmlToJsonUsingMapped(xml, cfg);
        // Mapped notation infers the type, so 7 comes out as an unquoted number.
        assertEquals("{\"p.a\":{\"p.id\":7}}", mapped);
        String back = new JsonXmlConverter().jsonToXmlUsingMapped(mapped, cfg);
        // The way back declares the namespace as the default xmlns on "a" rather than restoring
        // the "m" prefix, so the check matches unprefixed elements.
        assertTrue(back, back.contains("<a xmlns=\"urn:m\"><id>7</id></a>"));
    }

    /** Options: string values instead of inferred types, and namespaces dropped. */
    @Test
    public void mappedOptions() throws Exception {
        MappedNotationConfig cfg = new MappedNotationConfig();
        cfg.setUseStringConverter(true);
        cfg.setIgnoreNamespace(true);
        // With both options set, the names lose their namespace and the 7 stays a quoted string.
        assertEquals("{\"a\":{\"id\":\"7\"}}",
                new XmlJsonConverter().xmlToJsonUsingMapped("<m:a xmlns:m='urn:m'><m:id>7</m:id></m:a>", cfg));
    }

    @Test
    public void malformedInputIsRefused() throws Exception {
        try {
            // The JSON stops after the colon, so parsing has to throw JSONException before any XML
            // is produced.
            new JsonXmlConverter().jsonToXmlUsingBadgerFish("{\"a\": ", null);
            fail("malformed JSON");
        } catch (JSONException expected) {
            // refused
        }
        try {
            // An unclosed element only has to surface as some RuntimeException; a checked
            // exception would escape the catch and fail the test.
            new XmlJsonConverter().xmlToJsonUsingBadgerFish("<a>", null);
            fail("malformed XML");
        } catch (RuntimeException expected) {
            // refused
        }
    }
}
