/*
 * Provides the row editor for an assertion that the response contains a given text, with a
 * checkbox that marks the text as a regular expression. The base constructor calls buildLayout,
 * which builds the search field and checkbox and runs an initial validation. Text edits only
 * update the field's required/error display; the search text reaches the assertion when
 * getAssertion calls updateAssertion, while the regex flag is written both on each checkbox click
 * and in updateAssertion.
 */
package com.branevel.examine.ui.tests.asserts;

import static com.branevel.examine.domain.i18n.I18nHelper.str;

import com.branevel.examine.domain.tests.TestAssertion;
import com.branevel.examine.domain.tests.assertions.AssertResponseContains;
import com.vaadin.data.Property;
import com.vaadin.data.Validator;
import com.vaadin.data.validator.AbstractStringValidator;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.TextField;

import org.apache.commons.lang.StringUtils;

/**
 *  Assertion layout for a test case to validate an HTTP response contains some specified text.
 *
 */
public class AssertResponseContainsComponent extends AssertComponentLayout {

    public static final String LABEL = str("assert.http.response.contains");
    public static final String ERR_MISSING_SEARCH_VALUE = str("search.text.should.be.specified");
    
    /**
     * Assigned by its initializer after buildLayout has run, which works because the checkbox
     * listener reads it only on a click.
     */
    private AssertResponseContains assertResContains = new AssertResponseContains();
    private TextField tfSearchText;
    private CheckBox chkRegEx;
    private AbstractStringValidator validator;

    private void checkIfRequired() {
        String val = (String) tfSearchText.getValue();
        // isEmpty treats both null and "" as missing.
        if (StringUtils.isEmpty(val)) {
            tfSearchText.setRequired(true);
            tfSearchText.setRequiredError(ERR_MISSING_SEARCH_VALUE);
        } else {
            clearErrors();
        }        
    }
    
    private void validateInput() {        
        try {
            checkIfRequired();
            tfSearchText.validate();
        } catch (Validator.InvalidValueException e) {
        }        
    }
    
    private void clearErrors() {
        tfSearchText.setRequired(false);
        tfSearchText.setComponentError(null);
    }

    @Override
    protected Component buildLayout() {
        final HorizontalLayout hl = new HorizontalLayout();
        hl.setSpacing(true);        
        Label lbl = new Label(LABEL);
        hl.addComponent(lbl);
        lbl.setSizeUndefined();
        hl.setComponentAlignment(lbl, Alignment.MIDDLE_CENTER);

        tfSearchText = new TextField();
        tfSearchText.setImmediate(true);
        tfSearchText.addListener(new Property.ValueChangeListener() {
            @Override
            public void valueChange(Property.ValueChangeEvent event) {
                validateInput();
            }
        });
        // Called once before the validator is attached, so a fresh empty field is shown as
        // required before the user types anything.
        validateInput();
        validator = new AbstractStringValidator(ERR_MISSING_SEARCH_VALUE) {
            @Override
            protected boolean isValidString(String value) {
                return StringUtils.isNotEmpty(value);
            }
        };
        tfSearchText.addValidator(validator);
        hl.addComponent(tfSearchText);
                
        chkRegEx = new CheckBox(str("regular.expression"), new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event) {
                // Writes the flag into the current assertion at once, including one supplied
                // through configure.
                assertResContains.setRegEx(chkRegEx.booleanValue());
            }
        });
        chkRegEx.setImmediate(true);
        hl.addComponent(chkRegEx);
        hl.setComponentAlignment(chkRegEx, Alignment.BOTTOM_CENTER);
        
        return hl;
    }
        
    @Override
    public TestAssertion getAssertion() {
        updateAssertion();
        return assertResContains;
    }
    
    @Override
    public boolean isValid() {
        String searchTxt = (String) tfSearchText.getValue();
        // Both checks test non-emptiness, so any non-empty text passes, including text that is not
        // a well-formed regular expression.
        return StringUtils.isNotEmpty(searchTxt) &&
               validator.isValid(searchTxt);
    }
    
    @Override
    public void configure(TestAssertion assertion) {
        if (assertion != null && (assertion instanceof AssertResponseContains)) {
            assertResContains = (AssertResponseContains) assertion;            
            String searchTxt = assertResContains.getSearchText();
            // A null search text is shown as an empty field rather than passing null to the text
            // field.
            tfSearchText.setValue(searchTxt == null ? "" : searchTxt);
            chkRegEx.setValue(assertResContains.isRegEx());            
        }
    }
    
    private void updateAssertion() {
        if (assertResContains != null) {
            // The text is copied as typed with no emptiness check here; isValid is where emptiness
            // is tested.
            assertResContains.setSearchText((String) tfSearchText.getValue());
            assertResContains.setRegEx((Boolean) chkRegEx.getValue());
        }
    }
}
