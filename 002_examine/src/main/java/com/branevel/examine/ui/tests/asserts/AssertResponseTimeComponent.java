/*
 * Provides the row editor for an assertion that the response time is less than or greater than a
 * number of milliseconds: a condition select, a time field and an "ms" label. buildLayout runs
 * from the base constructor, before the constructor body creates the assertion object. Edits to
 * the time field only update its required/error display; the condition and time are written into
 * the assertion when getAssertion calls updateAssertion, and configure loads an existing assertion
 * into the widgets.
 */
package com.branevel.examine.ui.tests.asserts;

import static com.branevel.examine.domain.i18n.I18nHelper.str;

import com.branevel.examine.domain.tests.TestAssertion;
import com.branevel.examine.domain.tests.TestCondition;
import com.branevel.examine.domain.tests.assertions.AssertResponseTimeValue;
import com.vaadin.data.Property;
import com.vaadin.data.Validator;
import com.vaadin.data.validator.IntegerValidator;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Select;
import com.vaadin.ui.TextField;

import org.apache.commons.lang.StringUtils;

/**
 *  Assertion layout for a test case to validate an HTTP response time is less or greater than
 *  a number of milliseconds.
 *
 */
public class AssertResponseTimeComponent extends AssertComponentLayout {

    public static final String LABEL = str("assert.http.response.time.is");
    public static final String ERR_MISSING_TIME_MSG = str("time.should.be.a.valid.integer");

    private AssertResponseTimeValue assertResTime;

    private Select selCond;
    private TextField tfResTime;
    private IntegerValidator timeValidator;
    private static final String LT = str("less.than");
    private static final String GT = str("greater.than");
    
    public AssertResponseTimeComponent() {
        assertResTime = new AssertResponseTimeValue();
    }
    
    /**
     * An empty field is marked required with the time message; any text clears the required flag
     * and component error, leaving number checks to the validator.
     */
    private void checkIfRequired() {
        String val = (String) tfResTime.getValue();
        if (val == null || val.length() == 0) {
            tfResTime.setRequired(true);
            tfResTime.setRequiredError(ERR_MISSING_TIME_MSG);
        } else {
            clearErrors();
        }        
    }
    
    private void validateInput() {        
        // The exception from a failed check is caught here; isValid reports validity to callers.
        try {
            checkIfRequired();
            tfResTime.validate();
        } catch (Validator.InvalidValueException e) {
        }        
    }
    
    private void clearErrors() {
        tfResTime.setRequired(false);
        tfResTime.setComponentError(null);
    }
    
    @Override
    protected Component buildLayout() {
        final HorizontalLayout hl = new HorizontalLayout();
        hl.setSpacing(true);        

        Label lbl = new Label(LABEL);
        hl.addComponent(lbl);
        lbl.setSizeUndefined();
        hl.setComponentAlignment(lbl, Alignment.MIDDLE_CENTER);

        selCond = new Select();
        selCond.setImmediate(true);
        selCond.addItem(TestCondition.LT);
        selCond.addItem(TestCondition.GT);
        // LT is preselected and null selection is disallowed, so the user can pick only LT or GT.
        selCond.select(TestCondition.LT);
        selCond.setNullSelectionAllowed(false);
        selCond.setItemCaption(TestCondition.LT, LT);
        selCond.setItemCaption(TestCondition.GT, GT);
        hl.addComponent(selCond);
        
        tfResTime = new TextField();
        tfResTime.setImmediate(true);
        tfResTime.addListener(new Property.ValueChangeListener() {
            @Override
            public void valueChange(Property.ValueChangeEvent event) {
                validateInput();
            }
        });
        timeValidator = new IntegerValidator(ERR_MISSING_TIME_MSG);
        tfResTime.addValidator(timeValidator);
        hl.addComponent(tfResTime);
                
        Label lblMilliSec = new Label("ms");
        hl.addComponent(lblMilliSec);
        hl.setComponentAlignment(lblMilliSec, Alignment.MIDDLE_CENTER);

        return hl;
    }
    
    @Override
    public TestAssertion getAssertion() {
        updateAssertion();        
        return assertResTime;
    }
    
    @Override
    public boolean isValid() {
        String timeVal = (String) tfResTime.getValue();
        // The emptiness check comes first; the IntegerValidator then rejects text such as "12ms"
        // or "1.5".
        return StringUtils.isNotEmpty(timeVal) &&
               timeValidator.isValid(timeVal);
    }
    
    @Override
    public void configure(TestAssertion assertion) {
        if (assertion != null && (assertion instanceof AssertResponseTimeValue)) {
            assertResTime = (AssertResponseTimeValue) assertion;
            // The stored milliseconds are turned into text, e.g. 1500 becomes "1500".
            tfResTime.setValue("" + assertResTime.getMilliSeconds());
            selCond.select(assertResTime.getCondition());            
        }
    }
    
    private void updateAssertion() {
        if (assertResTime != null) {
            assertResTime.setCondition((TestCondition)selCond.getValue());            
            int ms = 0;
            try {
                // Unparseable text leaves ms at 0: "abc", an empty field and "3000000000" (beyond
                // int range) all store 0, while "1500" stores 1500.
                ms = Integer.parseInt((String) tfResTime.getValue());
            } catch (NumberFormatException e) {
            }
            assertResTime.setMilliSeconds(ms);
        }
    }
}
