package com.branevel.examine.ui.tests.asserts.schema;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.events.EventSubscriber;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.schemas.SchemaInfo;
import com.branevel.examine.domain.tests.TestAssertion;
import com.branevel.examine.domain.tests.assertions.AssertSchemaValidity;
import com.branevel.examine.ui.tests.asserts.AssertComponentLayout;
import com.branevel.examine.ui.utils.LinkButton;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;

import java.util.Collection;

/**
 * <p/>
 * This assertion component is used on the TestCase configuration UI.
 * While its schema dialog is open it receives SchemasConfiguredEvent and SchemasDeletedEvent and
 * updates the list of Schemas used to validate SOAP responses of the test case.
 *
 */
public class AssertSchemaComponent extends AssertComponentLayout {
    /**
     * Assertion row on the test case screen. It keeps the chosen schemas in sync through
     * SchemasConfiguredEvent and SchemasDeletedEvent of its own dialog.
     */
    public static final String LABEL = I18nHelper.str("assert.xml.schema");

    private AssertSchemaValidity assertSchema = new AssertSchemaValidity();

    public AssertSchemaComponent() {
    }

    @EventSubscriber(SchemasConfiguredEvent.class)
    public void handleSchemasConfiguredEvent(SchemasConfiguredEvent evt) {
        Collection<SchemaInfo> schemas = evt.getSchemas();
        // Adds to the schemas already held; nothing is removed here.
        assertSchema.addSchemas(schemas);
    }

    @EventSubscriber(SchemasDeletedEvent.class)
    public void handleSchemasDeletedEvent(SchemasDeletedEvent evt) {
        Collection<SchemaInfo> schemas = evt.getSchemas();
        logger.debug(I18nHelper.str("deleting.schemas.from.assertion"), schemas.size());
        // Removes through the collection returned by getSchemas; matching depends on SchemaInfo
        // equality.
        assertSchema.getSchemas().removeAll(schemas);
    }

    @Override
    protected Component buildLayout() {
        HorizontalLayout hl = new HorizontalLayout();
        hl.setSpacing(true);
        Label lbl = new Label(LABEL);
        lbl.setSizeUndefined();
        hl.addComponent(lbl);
        hl.setComponentAlignment(lbl, Alignment.MIDDLE_CENTER);
        LinkButton btnCfg = new LinkButton(I18nHelper.str("configure"),
                new Button.ClickListener() {
                    public void buttonClick(Button.ClickEvent clickEvent) {
                        showAssertionConfigDialog();
                    }
                });
        hl.addComponent(btnCfg);
        return hl;
    }

    /**
     * The dialog holds no reference back to this component. Its result arrives only through the
     * SchemasConfiguredEvent fired on OK, and reaches this component alone: it is subscribed only
     * while its own dialog is open.
     */
    private void showAssertionConfigDialog() {
        SchemaListDialog schemaListDialog = new SchemaListDialog();
        schemaListDialog.setConfiguredSchemas(assertSchema.getSchemas());
        ExamineApp.get().subscribeWhileOpen(this, schemaListDialog);
        ExamineApp.get().getMainWindow().addWindow(schemaListDialog);
    }

    @Override
    public TestAssertion getAssertion() {
        return assertSchema;
    }

    @Override
    public boolean isValid() {
        return false;
    }


    @Override
    public void configure(TestAssertion assertion) {
        if (assertion instanceof AssertSchemaValidity) {
            assertSchema = (AssertSchemaValidity)assertion;
        }
    }
}
