/*
 * Window for editing XML generation settings. Its controls are filled from the XmlGenOptions
 * passed in, and on OK getOptions builds a new XmlGenOptions from the controls' current values,
 * leaving the passed-in object unchanged. By default handleOk fires an XmlGenOptionsCreatedEvent
 * carrying that new object. Subclasses can override handleOk to take the options another way, as
 * ElementNamesComponent does.
 */
package com.branevel.examine.ui.tools.xsd.xmlgen;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.utils.xmlgen.ChoiceOptions;
import com.branevel.examine.domain.utils.xmlgen.XmlGenOptions;
import com.branevel.examine.ui.utils.OkCancelButtons;
import com.branevel.examine.ui.utils.dialogs.BaseDialog;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import java.util.Arrays;

import org.dom4j.io.OutputFormat;

/**
 * Dialog that displays options for the XML generator, such as
 * whether or not to generate optional elements and attributes, 
 * how many repeating elements to create, what branch of a choice
 * to create, etc.
 */
public class OptionsDialog extends BaseDialog {
	/**
	 * Resolved once when the class loads. The format combo lists these two strings, and getOptions
	 * compares its value against FMT_PRETTY, so both uses see the same text.
	 */
	private static final String FMT_COMPACT = I18nHelper.str( "compact" ) ;
	private static final String FMT_PRETTY  = I18nHelper.str( "pretty" ) ;
	private CheckBox 		cbGenOptAttr ;
	private CheckBox 		cbGenOptEls ;
	private CheckBox 		cbGenChoiceAsComments ;
	private CheckBox 		cbGenParticleComments ;
	private TextField	    tfMaxRptEls ;
	private TextField	    tfMaxRecDepth ;
	private ComboBox 		cboChoiceBranch ;
	private ComboBox 		cboFmt ;
	
	
	/**
	 * Default constructor.
	 */
	public OptionsDialog( XmlGenOptions options ) {
		super( I18nHelper.str("xml.generation.options") ) ;
		initUI( options ) ;
        setWidth( "420px" );
        setHeight( "450px" );
        focus() ;
        center() ;
	}
	
	
	private void initUI( XmlGenOptions options ) {
		VerticalLayout vl = new VerticalLayout() ;
		vl.setSizeFull() ;
		vl.setSpacing( true ) ;
		vl.setMargin( true );
		
		cbGenOptAttr = new CheckBox( I18nHelper.str("generate.optional.attributes"), options.isGenOptionalAttributes() ) ;
		vl.addComponent( cbGenOptAttr ) ;
		
		cbGenOptEls = new CheckBox( I18nHelper.str("generate.optional.elements"), options.isGenOptionalElements() ) ;
		vl.addComponent( cbGenOptEls ) ;
		
		cbGenParticleComments = new CheckBox( I18nHelper.str("generate.comments.for.schema.particles"), options.isGenCommentsForParticles() ) ;
		vl.addComponent( cbGenParticleComments ) ;
		
		tfMaxRptEls = new TextField( I18nHelper.str("max.repeating.elements"), options.getMaxRepeatingElements()+"" ) ;
		tfMaxRptEls.setWidth( "100px" );
		vl.addComponent( tfMaxRptEls ) ;
		
		tfMaxRecDepth = new TextField( I18nHelper.str("max.recursive.depth"), options.getMaxRecursiveDepth()+"" ) ;
		tfMaxRecDepth.setWidth( "100px" );
		vl.addComponent( tfMaxRecDepth ) ;
		
		cbGenChoiceAsComments = new CheckBox( I18nHelper.str("generate.choice.options.as.comments"), options.isGenChoiceOptionsAsComments() ) ;
		vl.addComponent( cbGenChoiceAsComments ) ;
		
		cboChoiceBranch = new ComboBox( I18nHelper.str("choice.branch"), Arrays.asList( ChoiceOptions.values() ) ) ;
		// With null selection disabled, the user cannot clear the choice branch after it is set
		// from the options.
		cboChoiceBranch.setNullSelectionAllowed( false ) ;
		cboChoiceBranch.setValue( options.getChoiceOptions() ) ;
		vl.addComponent( cboChoiceBranch ) ;
		
		cboFmt = new ComboBox( I18nHelper.str("output.format"), Arrays.asList( new String[]{ FMT_COMPACT, FMT_PRETTY } ) ) ;
		cboFmt.setNullSelectionAllowed( false ) ;
		// A null indent in the dom4j OutputFormat is taken as compact output, so it selects the
		// Compact entry; any indent selects Pretty.
		boolean isCompact = ( options.getOutputFormat().getIndent() == null ) ;
		cboFmt.setValue( isCompact ? FMT_COMPACT : FMT_PRETTY ) ;
		vl.addComponent( cboFmt ) ;
		
		vl.addComponent(new OkCancelButtons() {
			@Override
			protected void ok() {
				// handleOk runs before close, and Cancel only closes, so the options change solely
				// through OK.
				handleOk() ;
				close() ;
			}
			@Override
			protected void cancel() {
				close() ;
			}
		}) ;
		
		setContent( vl ) ;
	}
	
	
	protected void handleOk() {
		XmlGenOptions opts = getOptions() ;
		XmlGenOptionsCreatedEvent evt = new XmlGenOptionsCreatedEvent( opts ) ;
		ExamineApp.get().getEventRouter().fire( evt ) ;
	}


	/**
	 * Each call builds a new options object from the controls rather than editing the one shown at
	 * construction.
	 */
	protected XmlGenOptions getOptions() {
		XmlGenOptions opts = new XmlGenOptions() ;
		opts.setChoiceOptions( (ChoiceOptions) cboChoiceBranch.getValue() ) ;
		// Boolean.TRUE.equals turns a null checkbox value into false.
		opts.setGenChoiceOptionsAsComments( Boolean.TRUE.equals( cbGenChoiceAsComments.getValue() ) ) ;
		opts.setGenCommentsForParticles( Boolean.TRUE.equals( cbGenParticleComments.getValue() ) ) ;
		opts.setGenOptionalAttributes( Boolean.TRUE.equals( cbGenOptAttr.getValue() ) ) ;
		opts.setGenOptionalElements( Boolean.TRUE.equals( cbGenOptEls.getValue() ) ) ;
		// Text that does not parse as an integer falls back to 1. For example, "abc" or an empty
		// field gives 1, while "5" gives 5; the same rule applies to max repeating elements below.
		int maxRecursiveDepth = 1 ;
		try {
			maxRecursiveDepth = Integer.parseInt( (String) tfMaxRecDepth.getValue() ) ;
		}
		catch( NumberFormatException e ) { }
		opts.setMaxRecursiveDepth( maxRecursiveDepth ) ;
		int maxRptEls = 1 ;
		try {
			maxRptEls = Integer.parseInt( (String) tfMaxRptEls.getValue() ) ;
		}
		catch( NumberFormatException e ) { }
		opts.setMaxRepeatingElements( maxRptEls ) ;
		String fmtStr = (String) cboFmt.getValue() ;
		// Any combo value other than the Pretty string yields compact output.
		OutputFormat fmt = fmtStr.equals( FMT_PRETTY ) ? OutputFormat.createPrettyPrint() : OutputFormat.createCompactFormat() ;
		opts.setOutputFormat( fmt ) ;
		return opts ;
	}
	
	
}
