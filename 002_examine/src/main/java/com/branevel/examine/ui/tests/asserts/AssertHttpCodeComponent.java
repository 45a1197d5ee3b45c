/*
 * Provides the row editor for an assertion that the HTTP response code equals a value: a label and
 * a text field prefilled with 200. The base layout's constructor calls buildLayout, so the text
 * field and integer validator exist before this class's own field initializers run and before any
 * caller can use configure, isValid or getAssertion. Edits trigger validateInput, which only
 * updates the field's required/error state; the assertion object is written only when getAssertion
 * calls updateAssertion.
 */
package com.branevel.examine.ui.tests.asserts;

import static com.branevel.examine.domain.i18n.I18nHelper.str;

import com.branevel.examine.domain.tests.TestAssertion;
import com.branevel.examine.domain.tests.TestCondition;
import com.branevel.examine.domain.tests.assertions.AssertHttpResponseCode;
import com.vaadin.data.Property;
import com.vaadin.data.Validator;
import com.vaadin.data.validator.IntegerValidator;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.TextField;

/**
 * Assertion layout for a test case to validate the HTTP response code is a specific value.
 *
 */
public class AssertHttpCodeComponent extends AssertComponentLayout {

    public final static String LABEL = str("assert.http.response.code.is");
    public final static String ERR_INVALID_NUMBER_MSG = str("must.be.a.valid.integer");
    public final static int DEFAULT_CODE = 200;

    /**
     * The assertion that getAssertion fills and returns; configure may replace it with the
     * caller's instance.
     */
    private AssertHttpResponseCode assertHttpCode = new AssertHttpResponseCode();

    private TextField tfCode;
    private IntegerValidator validator;
    
    /**
     * An empty field is flagged as required; any text clears both the required flag and a
     * previously set component error.
     */
    private void checkIfRequired() {
        String val = (String) tfCode.getValue();
        if (val == null || val.length() == 0) {
            tfCode.setRequired(true);
        } else {
            clearErrors();
        }        
    }
    
    private void validateInput() {        
        // The validation exception is caught so an invalid entry does not propagate out of the
        // value-change listener; callers ask isValid for the verdict.
        try {
            checkIfRequired();
            tfCode.validate();
        } catch (Validator.InvalidValueException e) {
        }        
    }
    
    private void clearErrors() {
        tfCode.setRequired(false);
        tfCode.setComponentError(null);
    }
    
    /**
     * Runs from the base constructor, so tfCode and validator must keep having no initializer in
     * their declarations, or Java would reset them to null after this method returns.
     */
    @Override
    protected Component buildLayout() {
        final HorizontalLayout hl = new HorizontalLayout();
        hl.setSpacing(true);        
        Label lbl = new Label(LABEL);
        lbl.setSizeUndefined();
        hl.addComponent(lbl);
        hl.setComponentAlignment(lbl, Alignment.MIDDLE_CENTER);

        tfCode = new TextField();
        tfCode.setImmediate(true);
        tfCode.setValue("" + DEFAULT_CODE);
        tfCode.addListener(new Property.ValueChangeListener() {
            @Override
            public void valueChange(Property.ValueChangeEvent event) {
                validateInput();
            }
        });
        validator = new IntegerValidator(ERR_INVALID_NUMBER_MSG);
        tfCode.addValidator(validator);
        hl.addComponent(tfCode);
        hl.setComponentAlignment(tfCode, Alignment.MIDDLE_RIGHT);

        return hl;
    }
    
    @Override
    public TestAssertion getAssertion() {
        // update assert to reflect UI
        updateAssertion();        
        return assertHttpCode;
    }
    
    @Override
    public boolean isValid() {
        return validator.isValid(tfCode.getValue());
    }
    
    @Override
    public void configure(TestAssertion assertion) {
        // A null or differently typed assertion is ignored and the current one is kept.
        if (assertion != null && (assertion instanceof AssertHttpResponseCode)) {
            assertHttpCode = (AssertHttpResponseCode) assertion;
            tfCode.setValue("" + assertHttpCode.getResponseCode());
        }
    }
    
    private void updateAssertion() {
        if (assertHttpCode != null) {
            String code = (String) tfCode.getValue();
            Integer codeVal = null;
            try {
                // Text that isn't an integer, such as "abc" or an empty field, leaves codeVal
                // null, so the stored code becomes null; "404" stores 404.
                codeVal = Integer.parseInt(code);
            } catch (NumberFormatException e) {
            }
            assertHttpCode.setResponseCode(codeVal);
            // The condition is always equality, since the layout offers no choice of comparison.
            assertHttpCode.setCondition(TestCondition.EQ);
        }
    }
}
