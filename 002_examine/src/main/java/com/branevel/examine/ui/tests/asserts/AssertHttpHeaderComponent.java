/*
 * Provides the row editor for an HTTP header assertion: a header name field, a condition select
 * (equal to, present, absent) and a value field that is visible only for the equality condition.
 * buildLayout runs from the base constructor before the constructor body, so the widgets exist
 * when the assertion object is created. Name edits drive the required/error indicator through
 * validateInput, condition changes show or hide the value field, and getAssertion copies all three
 * widget values into the held assertion.
 */
package com.branevel.examine.ui.tests.asserts;

import static com.branevel.examine.domain.i18n.I18nHelper.str;

import com.branevel.examine.domain.tests.TestAssertion;
import com.branevel.examine.domain.tests.TestCondition;
import com.branevel.examine.domain.tests.assertions.AssertHttpHeader;
import com.vaadin.data.Property;
import com.vaadin.data.Validator;
import com.vaadin.data.validator.AbstractStringValidator;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Select;
import com.vaadin.ui.TextField;

import org.apache.commons.lang.StringUtils;

/**
 *  Assertion layout for a test case to validate an HTTP response header.
 *
 */
public class AssertHttpHeaderComponent extends AssertComponentLayout {

    public static final String LABEL = str("assert.http.header");
    public static final String ERR_MISSING_NAME_MSG = str("header.name.must.be.specified");

    private AssertHttpHeader assertHttpHeader;

    private TextField tfHeaderName;
    private Select selCond;
    private TextField tfHeaderValue;
    private AbstractStringValidator nameValidator;    
    private static final String EQUAL_TO = str("is.equal.to");
    private static final String CONTAINS = str("is.present");
    private static final String NOT_CONTAINS = str("is.absent");
    
    public AssertHttpHeaderComponent() {
        assertHttpHeader = new AssertHttpHeader();
    }
        
    /**
     * An empty name is marked required with the missing-name message; a non-empty one clears the
     * required flag and any component error.
     */
    private void checkIfRequired() {
        String val = (String) tfHeaderName.getValue();
        if (val == null || val.length() == 0) {
            tfHeaderName.setRequired(true);
            tfHeaderName.setRequiredError(ERR_MISSING_NAME_MSG);
        } else {
            clearErrors();
        }        
    }
    
    private void validateInput() {        
        // The caught exception keeps a failed check inside the listener; isValid gives the result
        // to callers.
        try {
            checkIfRequired();
            tfHeaderName.validate();
        } catch (Validator.InvalidValueException e) {
        }        
    }
    
    private void clearErrors() {
        tfHeaderName.setRequired(false);
        tfHeaderName.setComponentError(null);
    }

    @Override
    protected Component buildLayout() {
        final HorizontalLayout hl = new HorizontalLayout();
        hl.setSpacing(true);        
        Label lbl = new Label(LABEL);
        lbl.setSizeUndefined();
        hl.addComponent(lbl);
        hl.setComponentAlignment(lbl, Alignment.MIDDLE_CENTER);

        tfHeaderName = new TextField();
        tfHeaderName.setImmediate(true);
        tfHeaderName.addListener(new Property.ValueChangeListener() {
            @Override
            public void valueChange(Property.ValueChangeEvent event) {
                validateInput();
            }
        });
        // Accepts any name of at least one character; StringUtils.isNotEmpty also rejects null.
        nameValidator = new AbstractStringValidator(ERR_MISSING_NAME_MSG) {
            @Override
            protected boolean isValidString(String value) {
                return StringUtils.isNotEmpty(value);
            }
        };
        tfHeaderName.addValidator(nameValidator);
        hl.addComponent(tfHeaderName);
        hl.setComponentAlignment(tfHeaderName, Alignment.MIDDLE_RIGHT);

        selCond = new Select();
        selCond.setImmediate(true);
        selCond.addItem(TestCondition.EQ);
        selCond.addItem(TestCondition.CONTAINS);
        selCond.addItem(TestCondition.NOT_CONTAINS);
        // The default CONTAINS is selected before the listener below is added, so no event fires
        // while tfHeaderValue is still unset.
        selCond.select(TestCondition.CONTAINS);
        selCond.setNullSelectionAllowed(false);
        selCond.setItemCaption(TestCondition.EQ, EQUAL_TO);
        selCond.setItemCaption(TestCondition.CONTAINS, CONTAINS);
        selCond.setItemCaption(TestCondition.NOT_CONTAINS, NOT_CONTAINS);
        selCond.addListener(new Property.ValueChangeListener() {
            @Override
            public void valueChange(Property.ValueChangeEvent event) {
                Object value = event.getProperty().getValue();
                // Choosing equality shows the value field and clears it to an empty string; the
                // other two conditions hide it.
                if (value.equals(TestCondition.EQ)) {
                    showHeaderValue("");
                } else {
                    hideHeaderValue();
                }
            }
        });
        hl.addComponent(selCond);

        tfHeaderValue = new TextField();
        // Starts hidden because the initial condition is CONTAINS.
        hideHeaderValue();
        hl.addComponent(tfHeaderValue);

        return hl;
    }

    private void showHeaderValue(String val) {
        tfHeaderValue.setVisible(true);
        tfHeaderValue.setValue(val);
    }

    private void hideHeaderValue() {
        tfHeaderValue.setVisible(false);
    }
    
    @Override
    public TestAssertion getAssertion() {
        updateAssertion();
        return assertHttpHeader;
    }
    
    @Override
    public boolean isValid() {
        // Only the header name is checked; the header value may be empty for any condition.
        return nameValidator.isValid(tfHeaderName.getValue());
    }
    
    @Override
    public void configure(TestAssertion assertion) {
        if (assertion != null && (assertion instanceof AssertHttpHeader)) {
            assertHttpHeader = (AssertHttpHeader) assertion;
            tfHeaderName.setValue(assertHttpHeader.getHeaderName());
            // Selecting the condition may fire the listener above, which clears the value field
            // for equality, so the stored header value has to be set after this line.
            selCond.select(assertHttpHeader.getCondition());
            tfHeaderValue.setValue(assertHttpHeader.getHeaderValue());
        }
    }
    
    private void updateAssertion() {
        if (assertHttpHeader != null) {
            assertHttpHeader.setHeaderName((String) tfHeaderName.getValue());
            // The value is copied even when its field is hidden, so a non-equality assertion keeps
            // whatever text the field last held.
            assertHttpHeader.setHeaderValue((String) tfHeaderValue.getValue());
            assertHttpHeader.setCondition((TestCondition) selCond.getValue());
        }
    }
}
