/*
 * Selectable table of the current user's test suites, where each row uses the TestSuite object
 * itself as its item id and shows a generated type icon, the name and the type text. loadData
 * replaces the rows with the manager's list and selects the first row. Creating a suite adds and
 * selects its row, and deleting one removes the row after confirmation and then announces a
 * neighbouring row. A value-change listener turns each selection change into a
 * TestSuiteDisplayEvent carrying the suite id or null and fires it on the application event
 * router, which is how the detail panel follows the table.
 */
package com.branevel.examine.ui.tests;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.tests.TestSuite;
import com.branevel.examine.domain.tests.TestSuiteManager;
import com.branevel.examine.domain.tests.TestSuiteType;
import com.branevel.examine.ui.tests.events.TestSuiteDisplayEvent;
import com.branevel.examine.ui.utils.ResourceUtils;
import com.branevel.examine.ui.utils.dialogs.ConfirmDialog;
import com.vaadin.data.Item;
import com.vaadin.data.Property;
import com.vaadin.terminal.Resource;
import com.vaadin.ui.Button;
import com.vaadin.ui.Embedded;
import com.vaadin.ui.Table;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TestSuitesTable extends Table
{
    /**
     * Headers in the same order as setVisibleColumns: a blank header over the icon, then name,
     * then type.
     */
    public static final String[] COLUMN_HEADERS =
    { "", I18nHelper.str( "test.suites" ), I18nHelper.str( "type" ) };

    public static final String PROP_ICON = "icon";
    public static final String PROP_NAME = "name";
    public static final String PROP_TYPE = "type";

    public static final String CONFIRM_MSG =
        I18nHelper.str( "delete.the.selected.test.suite" );

    public static final Logger logger = 
        LoggerFactory.getLogger( TestSuitesTable.class );

    /**
     * Icons chosen per suite type by the generated icon column.
     */
    public static final String ICON_SOAP = "/icons/Letter-S-icon.png";
    public static final String ICON_REST = "/icons/Letter-R-icon.png";

    public TestSuitesTable()
    {
        init();
    }

    private void init()
    {
        setSelectable( true );
        // Immediate mode sends selection changes to the server at once, so the display event fires
        // as soon as the user clicks a row.
        setImmediate( true );
        setSizeFull();
        setStyleName( "borderless" );

        addListener( new TestSuiteSelectedListener() );

        addContainerProperty( PROP_NAME, String.class, "" );
        addContainerProperty( PROP_TYPE, String.class, "" );
        addContainerProperty( PROP_ICON, Resource.class,
            null );

        // The generated column registered under "icon" supplies the cells of the first visible
        // column.
        addIconColumn();

        setVisibleColumns( new Object[]
            { PROP_ICON, PROP_NAME, PROP_TYPE } );
        setColumnHeaders( COLUMN_HEADERS );
        // The name column takes up all spare width.
        setColumnExpandRatio( PROP_NAME, 1.0f );
    }

    public void addIconColumn()
    {
        addGeneratedColumn( "icon", new Table.ColumnGenerator()
        {
            @Override
            public Object generateCell( Table source, Object itemId,
                Object columnId )
            {
                Embedded img = null;
                // Item ids are TestSuite objects because addSuiteToTable uses the suite itself as
                // the id, and any other id gets an empty cell.
                if ( itemId instanceof TestSuite )
                {
                    TestSuite suite = (TestSuite)itemId;
                    TestSuiteType type = suite.getType();
                    // A type other than SOAP or REST leaves img null, so the cell stays empty.
                    switch ( type )
                    {
                        case SOAP:
                            img = new Embedded( "", ResourceUtils.getIcon(ICON_SOAP) );
                            break;
                        case REST:
                            img = new Embedded( "", ResourceUtils.getIcon(ICON_REST) );
                            break;
                        default:
                            break;
                    }
                }
                return img;
            }
        } );
    }

    public void addNewTestSuite()
    {
        // On OK, the dialog subclass creates the suite from the dialog's name and type and then
        // closes itself.
        NewTestSuiteDialog dlg = new NewTestSuiteDialog()
        {
            @Override
            protected void handleOk()
            {
                createTestSuite( getSuiteName(), getSuiteType() );
                close();
            }
        };
        // Only shows the dialog and returns; the suite is created later, inside handleOk.
        ExamineApp.get().getMainWindow().addWindow( dlg );
    }

    private void createTestSuite( String name, TestSuiteType suiteType )
    {
        TestSuiteManager tsMgr = TestSuiteUtil.getTestSuiteManager();
        // When no manager is available, nothing is created.
        if ( tsMgr != null )
        {
            TestSuite suite = tsMgr.createTestSuite( name, suiteType );
            logger.debug( I18nHelper.str("created.new.testsuite.with.id.and.name.and.type"),
                new Object[]
                    { suite.getName(), suite.getId(), suite.getType() } );
            addSuiteToTable( suite );
            // Selecting the new row triggers the value-change listener, which fires a display
            // event for the new suite.
            select( suite );
        }
    }

    public void deleteSelectedTestSuite()
    {
        // getValue returns the selected item id, which is a TestSuite, or null when nothing is
        // selected, in which case no dialog opens.
        final Object obj = getValue();
        if ( obj instanceof TestSuite )
        {

            final ConfirmDialog dlg = new ConfirmDialog( CONFIRM_MSG );
            dlg.addConfirmButtonListener( new Button.ClickListener()
            {
                @Override
                public void buttonClick( Button.ClickEvent event )
                {
                    TestSuiteManager tsMgr = TestSuiteUtil.getTestSuiteManager();
                    TestSuite suite = (TestSuite)obj;

                    logger.debug( I18nHelper.str("deleting.testsuite.with.id.0.and.name.1", new Object[]
                        { suite.getId(), suite.getName() } ) );
                    // The suite is deleted through the manager first, and only then is the table
                    // updated.
                    tsMgr.deleteTestSuite( suite );

                    // neighbours must be looked up while the suite is still in the table
                    Object nextId = nextItemId( suite );
                    // Prefers the row after the deleted one and falls back to the previous row.
                    // For example, deleting C from rows A, B, C picks B, and deleting the only row
                    // leaves null, so the detail side shows the prompt.
                    nextId = ( nextId == null ) ? prevItemId( suite ) : nextId;
                    removeItem( suite );
                    // Announces the chosen neighbour, or null, so the detail panel moves off the
                    // removed suite.
                    fireTestSuiteSelectedEvent( nextId );

                    dlg.closeDialog();
                    ExamineApp.get().showTrayMessage(I18nHelper.str( "deleted.test.suite.0",
                        suite.getName() ));
                }
            } );
            ExamineApp.get().getMainWindow().addWindow( dlg );
        }
    }

    public void loadData()
    {
        TestSuiteManager tsMgr = ConfigUtil.get().getBean(TestSuiteManager.class);
        if ( tsMgr != null )
        {
            // Clears the rows before refilling so that a reload does not duplicate them, and an
            // empty or null list leaves the table empty.
            removeAllItems();

            List<TestSuite> testSuites = tsMgr.getTestSuitesForUser(ExamineApp.get().getCurrentUser());
            if ( testSuites != null && testSuites.size() > 0 )
            {
                for ( TestSuite ts : testSuites )
                {
                    addSuiteToTable(ts);
                }
                // Selecting the first row fires the listener, so the detail panel opens the first
                // suite after each load.
                select( firstItemId() );
            }
        }
    }

    // *******************************************************************************************************
    // Private
    // *******************************************************************************************************

    private void fireTestSuiteSelectedEvent( Object itemId )
    {
        // A null id stays null and produces an event without a suite id.
        TestSuite ts = (TestSuite)itemId;
        TestSuiteDisplayEvent evt = new TestSuiteDisplayEvent();
        evt.setSuiteId( ts != null ? ts.getId() : null );
        ExamineApp.get().getEventRouter().fire( evt );
    }

    private void addSuiteToTable( TestSuite ts )
    {
        // The suite object is the item id, so later select, nextItemId and removeItem calls take
        // the same TestSuite instance.
        Item item = addItem( ts );
        item.getItemProperty( PROP_NAME ).setValue( ts.getName() );
        TestSuiteType type = ts.getType();
        // The type is stored as its toString text, which is what the type column displays.
        item.getItemProperty( PROP_TYPE ).setValue( type.toString() );
    }

    /**
     * Bridges table selection to the event router by firing a display event for whatever getValue
     * currently holds.
     */
    class TestSuiteSelectedListener implements Property.ValueChangeListener
    {
        @Override
        public void valueChange( Property.ValueChangeEvent event )
        {
            fireTestSuiteSelectedEvent( getValue() );
        }
    }
}
