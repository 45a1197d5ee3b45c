package com.branevel.examine.ui.tests.asserts;

import com.branevel.examine.domain.soap.tests.assertions.AssertSoapFault;
import com.branevel.examine.domain.soap.tests.assertions.AssertValidSoapResponse;
import com.branevel.examine.domain.tests.TestAssertion;
import com.branevel.examine.domain.tests.assertions.AssertHttpHeader;
import com.branevel.examine.domain.tests.assertions.AssertHttpResponseCode;
import com.branevel.examine.domain.tests.assertions.AssertResponseContains;
import com.branevel.examine.domain.tests.assertions.AssertResponseTimeValue;
import com.branevel.examine.domain.tests.assertions.AssertSchemaValidity;
import com.branevel.examine.domain.tests.assertions.AssertXPathResult;
import com.branevel.examine.domain.tests.assertions.AssertXQueryResult;
import com.branevel.examine.ui.tests.asserts.fault.AssertSoapFaultComponent;
import com.branevel.examine.ui.tests.asserts.schema.AssertSchemaComponent;

/**
 * Factory class for assertion UI components. This resolves a component {@link IAssertComponent} responsible
 * for configuring a particular assertion {@link TestAssertion} type.
 *
 */
public class AssertComponentFactory {

    /**
     * Returns an assertion UI component instance that handles a particular type/subclass of
     * assertion.
     * @param assertion an assertion
     * @return <code>null</code> if no assertion UI component is registered for given assertion,
     *    otherwise a new instance of the matching component
     */
    public static IAssertComponent getComponent(TestAssertion assertion) {
        // Stays null for a null assertion or an unrecognised type, so callers must handle a null
        // result.
        IAssertComponent component = null;
        if (assertion != null) {
            // Branches are tested in order and the first match wins. If one assertion type extends
            // another, the subtype must be checked before its supertype.
            if (assertion instanceof AssertValidSoapResponse) {
                component = new AssertValidResponseComponent();
            } else if (assertion instanceof AssertSoapFault) {
                component = new AssertSoapFaultComponent();
            } else if (assertion instanceof AssertHttpResponseCode) {
                component = new AssertHttpCodeComponent();
            } else if (assertion instanceof AssertHttpHeader) {
                component = new AssertHttpHeaderComponent();
            } else if (assertion instanceof AssertResponseTimeValue) {
                component = new AssertResponseTimeComponent();
            }  else if (assertion instanceof AssertResponseContains) {
                component = new AssertResponseContainsComponent();
            } else if (assertion instanceof AssertXPathResult) {
                component = new AssertXPathComponent();
            }  else if (assertion instanceof AssertXQueryResult) {
                component = new AssertXQueryComponent();
            }  else if (assertion instanceof AssertSchemaValidity) {
                component = new AssertSchemaComponent();
            }
        }
        // Each call builds a fresh component that holds its own default assertion until configure
        // is called with the real one.
        return component;
    }

}
