/*
 * Top-level view of the generator tool: a split panel with the schemas list on the left and
 * DetailsComponent on the right. It listens on the app's event router and forwards schema
 * selection and deletion from its own schemas tree to the details pane. The details pane then
 * shows the selected file or clears it.
 */
package com.branevel.examine.ui.tools.xsd.xmlgen;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.events.EventSubscriber;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.ui.tools.IToolView;
import com.branevel.examine.ui.tools.xsd.tree.SchemaDeletedEvent;
import com.branevel.examine.ui.tools.xsd.tree.SchemaSelectedEvent;
import com.branevel.examine.ui.tools.xsd.tree.SchemasListComponent;
import com.branevel.examine.ui.tools.xsd.tree.SchemasTree;
import com.vaadin.ui.HorizontalSplitPanel;

import java.io.File;

/**
 * The top-level component for the XML generator module.
 */
public class XmlGenToolView extends HorizontalSplitPanel implements IToolView {

	private SchemasListComponent schemasListComponent;
	private DetailsComponent  	 detailsComponent;

	
	/**
	 * Default constructor.
	 */
	public XmlGenToolView() {
		initUI() ;
		// Registered after initUI, so the handlers can read schemasListComponent directly without
		// it being null.
		ExamineApp.get().getEventRouter().addSubscriber( this ) ;
	}
	
	
	@EventSubscriber( SchemaSelectedEvent.class )
	public void handleSchemaSelectedEvent( SchemaSelectedEvent evt ) {
		// Only events whose source is this view's own tree are handled, and events from any other
		// source on the router are ignored.
		if ( evt != null && evt.getSource() == schemasListComponent.getSchemasTree()  ) {
			File schemaFile = evt.getSchemaFile();
			getDetailsComponent().displaySchema( schemaFile ) ;
		}
	}


	@EventSubscriber( SchemaDeletedEvent.class )
	public void handleSchemaDeletedEvent( SchemaDeletedEvent evt ) {
		SchemasTree schemasTree = getSchemasListComponent().getSchemasTree();
		if ( evt.getSource() == schemasTree ) {
			// Deletion only clears the tabs. The element combo and the stored schema file in the
			// options bar are left as they were.
			getDetailsComponent().clearSchema() ;
		}
	}
	
	private void initUI() {
		setSizeFull() ;
		setStyleName( "small" ) ;
		setFirstComponent( getSchemasListComponent() ) ;
		setSecondComponent( getDetailsComponent() ) ;
		setSplitPosition( 20 ) ;
	}
	
	
	public SchemasListComponent getSchemasListComponent() {
		if ( schemasListComponent == null ) {
			schemasListComponent = new SchemasListComponent() ;
			// The caption is set only when the list is first created, because later calls return
			// the same instance.
			schemasListComponent.getSchemasTree().setCaption( I18nHelper.str("schemas") ) ;
		}
		return schemasListComponent ;
	}


	public DetailsComponent getDetailsComponent() {
		if ( detailsComponent == null ) {
			detailsComponent = new DetailsComponent() ;
		}
		return detailsComponent;
	}

	
}
