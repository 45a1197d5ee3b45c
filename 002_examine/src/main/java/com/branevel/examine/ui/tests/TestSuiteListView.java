/*
 * Builds a full-size vertical panel: a toolbar of add, delete and refresh link buttons sits above
 * a test suite table that fills the remaining height. Each button hands its work to the same
 * lazily created table. Add opens the new-suite dialog, delete asks to remove the selected suite,
 * and refresh reloads the rows. Construction only lays out the components; rows appear only once
 * loadData is called.
 */
package com.branevel.examine.ui.tests;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.ui.utils.LinkButton;
import com.vaadin.terminal.Sizeable;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.VerticalLayout;

public class TestSuiteListView extends VerticalLayout
{
    /**
     * Set on the first call of getSuitesTable; go through that getter so the layout, the toolbar
     * listeners and loadData all share one table.
     */
    TestSuitesTable suitesTable;

    /**
     * Icon paths handed to LinkButton together with each localized caption.
     */
    public static final String ICON_ADD = "/icons/add.gif";
    public static final String ICON_DELETE = "/icons/delete.gif";
    public static final String ICON_REFRESH = "/icons/update.gif";

    public TestSuiteListView()
    {
        initUI();
    }

    private void initUI()
    {
        setSizeFull();

        // The toolbar is added before the table so that it sits on top in the vertical layout.
        addToolbar();
        
        addComponent( getSuitesTable() );
        // Expand ratio 1 gives the table all the height left after the fixed 30-pixel toolbar.
        setExpandRatio( getSuitesTable(), 1 );
    }

    private void addToolbar()
    {
        HorizontalLayout hlToolbar = new HorizontalLayout();
        hlToolbar.setSpacing( true );
        hlToolbar.setHeight( 30, Sizeable.UNITS_PIXELS );

        LinkButton btnAdd = new LinkButton( I18nHelper.str( "add" ), ICON_ADD,
            new Button.ClickListener()
            {

                @Override
                public void buttonClick( Button.ClickEvent event )
                {
                    getSuitesTable().addNewTestSuite();
                }
            } );

        LinkButton btnDel = new LinkButton( I18nHelper.str( "delete" ), ICON_DELETE,
            new Button.ClickListener()
            {

                @Override
                public void buttonClick( Button.ClickEvent event )
                {
                    getSuitesTable().deleteSelectedTestSuite();
                }
            } );

        LinkButton btnRefresh = new LinkButton( I18nHelper.str( "refresh" ), ICON_REFRESH,
            new Button.ClickListener()
            {

                @Override
                public void buttonClick( Button.ClickEvent event )
                {
                    loadData();
                }
            } );

        hlToolbar.addComponent( btnAdd );
        hlToolbar.addComponent( btnDel );
        hlToolbar.addComponent( btnRefresh );

        // Centres each button vertically within the 30-pixel toolbar row.
        hlToolbar.setComponentAlignment( btnAdd, Alignment.MIDDLE_CENTER );
        hlToolbar.setComponentAlignment( btnDel, Alignment.MIDDLE_CENTER );
        hlToolbar.setComponentAlignment( btnRefresh, Alignment.MIDDLE_CENTER );

        addComponent( hlToolbar );
    }


    public void loadData()
    {
        getSuitesTable().loadData();
    }

    public TestSuitesTable getSuitesTable()
    {
        // The first call creates the table and later calls return that same instance.
        if ( suitesTable == null )
            suitesTable = new TestSuitesTable();
        return suitesTable;
    }

}
