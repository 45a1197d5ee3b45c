/*
 * Provides the row editor for an assertion that the SOAP response is valid; it shows only a label,
 * so there is nothing to enter or validate. getAssertion returns the held assertion unchanged, and
 * configure replaces it only when given an AssertValidSoapResponse.
 */
package com.branevel.examine.ui.tests.asserts;

import static com.branevel.examine.domain.i18n.I18nHelper.str;

import com.branevel.examine.domain.soap.tests.assertions.AssertValidSoapResponse;
import com.branevel.examine.domain.tests.TestAssertion;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;

/**
 *  Assertion layout for a test case to validate the returned SOAP response contains no errors.
 *
 */
public class AssertValidResponseComponent extends AssertComponentLayout {

    public static final String LABEL = str("assert.valid.soap.response");

    private AssertValidSoapResponse assertRes = new AssertValidSoapResponse();
    
    @Override
    protected Component buildLayout() {
        final HorizontalLayout hl = new HorizontalLayout();
        hl.setSpacing(true);

        Label lbl = new Label(LABEL);
        hl.addComponent(lbl);
        lbl.setSizeUndefined();
        hl.setExpandRatio(lbl, 1f);

        return hl;
    }

    @Override
    public TestAssertion getAssertion() {        
        return assertRes;
    }
    
    @Override
    public boolean isValid() {
        // With no inputs there is nothing that can be invalid.
        return true;
    }
    
    @Override
    public void configure(TestAssertion assertion) {
        if (assertion != null && (assertion instanceof AssertValidSoapResponse)) {
            // A null or differently typed assertion is ignored.
            assertRes = (AssertValidSoapResponse) assertion;            
        }
    }
}
