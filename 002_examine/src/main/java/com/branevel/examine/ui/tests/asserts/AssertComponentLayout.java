package com.branevel.examine.ui.tests.asserts;

import com.branevel.examine.domain.tests.TestAssertion;
import com.vaadin.data.Property;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;

import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents the layout or container for an assertion, consists of a checkbox for selection of 
 * assertion in the test case list and subclasses are responsible for providing the actual 
 * component layout.
 */
public abstract class AssertComponentLayout extends HorizontalLayout implements IAssertComponent {
    
    public static final String STYLE_NAME = "testcase-assert-component";
    public static final String STYLE_SUCCESS = "assert-success";
    public static final String STYLE_FAIL = "assert-fail";
    
    protected boolean isSelected = false;
    private CheckBox checkBox;
    protected static Logger logger = LoggerFactory.getLogger(AssertComponentLayout.class);

    /**
     * initLayout, and so the subclass's buildLayout, runs here inside the superclass constructor,
     * before any subclass field initializers. Fields assigned in buildLayout must not have
     * initializers, or they are reset afterwards. Fields that do have initializers are still null
     * while buildLayout runs.
     */
    protected AssertComponentLayout() {
        setWidth("100%");
        setHeight("30px");
        setSpacing(true);
        initLayout();
    }

    protected void initLayout() {
        setStyleName(STYLE_NAME);
                
        checkBox = new CheckBox();
        checkBox.setImmediate(true);
        addComponent(checkBox);
        setComponentAlignment(checkBox, Alignment.MIDDLE_CENTER);
        
        // add component specific layout
        Component detailComp = buildLayout();
        this.addComponent(detailComp);
        this.setExpandRatio(detailComp, 1f);

        // Keeps isSelected in step with the checkbox. Immediate mode sends each toggle to the
        // server at once.
        checkBox.addListener(new Property.ValueChangeListener() {
            @Override
            public void valueChange(Property.ValueChangeEvent event) {
                AssertComponentLayout.this.setSelected(AssertComponentLayout.this.checkBox.booleanValue());
            }
        });

        // align all
        Iterator<Component> comps = this.getComponentIterator();
        while (comps.hasNext()) {
            Component it = comps.next();
            this.setComponentAlignment(it, Alignment.MIDDLE_LEFT);
        }
    }

    protected abstract Component buildLayout();
    
    public void setSelected(boolean selected) {
        this.isSelected = selected;
    }
    
    @Override
    public boolean isSelected() {
        return this.isSelected;
    }

    /**
     * Updates the success/failure styling of this component from the assertion's result.
     *
     * @param assertion the assertion whose result is shown
     */
    public void updateStatus(TestAssertion assertion) {
        setSuccess(assertion.isSuccess());
    }
    
    /**
     * Both status styles are removed first so exactly one of them is present after each update.
     */
    protected void setSuccess(boolean isSuccess) {
        this.removeStyleName(STYLE_SUCCESS);
        this.removeStyleName(STYLE_FAIL);
        this.addStyleName(isSuccess ? STYLE_SUCCESS : STYLE_FAIL);
    }
}
