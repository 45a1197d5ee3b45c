/*
 * Loads an Attribute named "role" with the single value "admin" into an AttributeDialog and reads
 * it back, with no application context started.
 */
package com.branevel.examine.ui.tools.saml1;

import static org.junit.Assert.assertEquals;

import com.branevel.examine.domain.tools.saml11.Attribute;

import java.util.Arrays;

import org.junit.Test;

/**
 * An attribute opened for editing in the dialog comes back with its value.
 */
public class AttributeDialogTest {

    @Test
    public void editedAttributeKeepsItsValue() {
        Attribute attr = new Attribute("role", "urn:attrs");
        attr.getValues().add("admin");
        AttributeDialog dlg = new AttributeDialog();
        dlg.load(attr);

        // Read straight after load with no field touched, so the name and value list must survive
        // the round trip unchanged.
        Attribute edited = dlg.getAttributeValue();
        assertEquals("role", edited.getName());
        assertEquals(Arrays.asList("admin"), edited.getValues());
    }
}
