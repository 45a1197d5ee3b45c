/*
 * Converts text between XML and JSON in a panel with a direction choice, Convert and Options
 * buttons, and an input editor beside an output editor. The convertFrom field mirrors the selected
 * direction. It decides how each editor's Format action parses its text and which converter
 * doConvert calls. The notationConfig field holds the notation settings used by the conversion. It
 * starts as BadgerFish, is replaced when the options dialog is confirmed, and goes back to
 * BadgerFish whenever the direction changes, at which point both editors are also cleared.
 */
package com.branevel.examine.ui.tools.json;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.tools.json.BadgerFishNotationConfig;
import com.branevel.examine.domain.tools.json.JsonXmlConverter;
import com.branevel.examine.domain.tools.json.MappedNotationConfig;
import com.branevel.examine.domain.tools.json.XmlJsonConverter;
import com.branevel.examine.ui.tools.IToolView;
import com.branevel.examine.ui.utils.LinkButton;
import com.branevel.examine.ui.utils.dialogs.ErrorDialog;
import com.vaadin.data.Property;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.OptionGroup;
import com.vaadin.ui.VerticalLayout;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.vaadin.codemirror.client.ui.CodeStyle;

public class JsonXmlToolView extends VerticalLayout implements IToolView {

    /** Style name of the conversion options */
    public static final String STYLE_NAME = "json-xml-options";
    /**
     * Container property id that holds each option's display text; the option group uses it as the
     * item caption source.
     */
    private static final String PROP_NAME = "prop.name";
    
    enum Convert {
        XML2JSON,
        JSON2XML
    }
    
    public static final String XML = I18nHelper.str("xml");
    public static final String JSON = I18nHelper.str("json");
    public static final String XML_TO_JSON = I18nHelper.str("xml.to.json");
    public static final String JSON_TO_XML = I18nHelper.str("json.to.xml");
    
    private CodeEditor inputEditor;
    private CodeEditor outputEditor;
    private OptionGroup optConvert;
    
    private static final String ICON_EXEC = "/icons/execute.png";
    private static final String ICON_OPTS = "/icons/config.png";
    
    private HorizontalLayout hlEditors;
    private HorizontalLayout hlOptions;
    
    /**
     * Kept in step with optConvert by its listener; it starts as XML2JSON to match the option
     * selected at setup.
     */
    private Convert convertFrom = Convert.XML2JSON;
    /**
     * Declared as a raw Map, but doConvert only treats it as BadgerFishNotationConfig or
     * MappedNotationConfig.
     */
    private Map notationConfig = new BadgerFishNotationConfig();
    
    /**
     * Constructor
     */
    public JsonXmlToolView() {
        initUI();
    }
    
    private void initUI() {
        setSpacing(true);
        setSizeFull();
        // The options row is added before the editors, and the editors' expand ratio of 1 lets
        // them take the rest of the height.
        addComponent(getConversionOptionsComponent());
        addComponent(getEditorsComponent());
        setExpandRatio(getEditorsComponent(), 1);
    }

    private HorizontalLayout getEditorsComponent() {
        if (hlEditors == null) {
            hlEditors = new HorizontalLayout();
            hlEditors.setSpacing(true);
            hlEditors.setSizeFull();
            hlEditors.setImmediate(true);
            hlEditors.addComponent(getInputEditor());
            hlEditors.addComponent(getOutputEditor());
        }
        return hlEditors;
    }
    
    private CodeEditor getInputEditor() {
        if (inputEditor == null) {
            // Anonymous subclass that routes the Format button to formatInputCode, so formatting
            // follows the current direction.
            inputEditor = new CodeEditor(XML) {
                @Override
                protected void doFormatCode() {
                    formatInputCode();
                }
            };
        }
        return inputEditor;
    }
    
    private void formatInputCode() {
        // The input holds XML in XML2JSON mode and JSON otherwise; the output editor below uses
        // the opposite rule.
        if (convertFrom == Convert.XML2JSON) {
            inputEditor.formatXmlString();
        } else {
            inputEditor.formatJsonString();
        }
    }

    private CodeEditor getOutputEditor() {
        if (outputEditor == null) {
            outputEditor = new CodeEditor(JSON) {
                @Override
                protected void doFormatCode() {
                    formatOutputCode();
                }
            };
            // Matches the starting XML2JSON direction, where the output is JSON.
            outputEditor.setCodeStyle(CodeStyle.JAVASCRIPT);
        }
        return outputEditor;
    }
    
    private void formatOutputCode() {
        if (convertFrom == Convert.XML2JSON) {
            outputEditor.formatJsonString();
        } else {
            outputEditor.formatXmlString();
        }
    }
    
    @SuppressWarnings ("serial")
    private HorizontalLayout getConversionOptionsComponent() {
        if (hlOptions == null) {
            hlOptions = new HorizontalLayout();
            hlOptions.setSpacing(true);
            Label lbl = new Label(I18nHelper.str("b.convert.b"), Label.CONTENT_XHTML);
            lbl.setWidth("50px");
            hlOptions.addComponent(lbl);
            // The items are the enum constants themselves, so the listener can cast the selected
            // value straight to Convert.
            optConvert = new OptionGroup("", Arrays.asList(Convert.values()));
            optConvert.setStyleName(STYLE_NAME);
            optConvert.setImmediate(true);
            // The initial selection is made before the listener is attached, so no change event
            // fires during setup, when the editors do not exist yet.
            optConvert.select(Convert.XML2JSON);
            optConvert.addListener(new Property.ValueChangeListener() {
                @Override
                public void valueChange(Property.ValueChangeEvent event) {
                    // This runs on every selection change, so switching direction always clears
                    // both editors and discards any custom notation settings.
                    resetValues();
                    
                    Convert convert = (Convert) event.getProperty().getValue();
                    
                    // Captions and code styles are swapped only when the direction really differs
                    // from convertFrom, which keeps the two in step.
                    if (convertFrom != convert) {
                        switch (convert) {
                        case XML2JSON:
                            convertFrom = Convert.XML2JSON;
                            inputEditor.setCaption(XML);
                            inputEditor.setCodeStyle(CodeStyle.XML);
                            outputEditor.setCaption(JSON);
                            outputEditor.setCodeStyle(CodeStyle.JAVASCRIPT);
                            break;
                        case JSON2XML:
                            convertFrom = Convert.JSON2XML;
                            inputEditor.setCaption(JSON);
                            inputEditor.setCodeStyle(CodeStyle.JAVASCRIPT);
                            outputEditor.setCaption(XML);
                            outputEditor.setCodeStyle(CodeStyle.XML);
                            break;
                        default:
                            break;
                        }
                    }
                }
            });
            
            // Gives each enum item a localized caption through PROP_NAME; without this the options
            // would display the enum constant names.
            optConvert.addContainerProperty(PROP_NAME, String.class, "");
            optConvert.setItemCaptionPropertyId(PROP_NAME);
            optConvert.getItem(Convert.XML2JSON).getItemProperty(PROP_NAME).setValue(XML_TO_JSON);
            optConvert.getItem(Convert.JSON2XML).getItemProperty(PROP_NAME).setValue(JSON_TO_XML);
            optConvert.setWidth("200px");
            hlOptions.addComponent(optConvert);
            
            final LinkButton btnConvert = new LinkButton(I18nHelper.str("convert"), ICON_EXEC, new Button.ClickListener() {
                @Override
                public void buttonClick(Button.ClickEvent event) {
                    doConvert();
                }
            });
            hlOptions.addComponent(btnConvert);
            
            final LinkButton btnOpts = new LinkButton(I18nHelper.str("options"), ICON_OPTS, new Button.ClickListener() {
                @Override
                public void buttonClick(Button.ClickEvent event) {
                    showOptionsDialog();
                }
            });
            hlOptions.addComponent(btnOpts);
            
            addComponent(hlOptions);
            
            // Bottom-aligns every child of the row, so the label and buttons line up with the
            // bottom of the option group.
            Iterator<Component> iter = hlOptions.getComponentIterator();
            while (iter.hasNext()) {
                Component component = iter.next();
                hlOptions.setComponentAlignment(component, Alignment.BOTTOM_CENTER);
            }
        }
        return hlOptions;
    }
    
    private void resetValues() {
        inputEditor.setValue("");
        outputEditor.setValue("");
        notationConfig = new BadgerFishNotationConfig();
    }
    
    @SuppressWarnings("unchecked")
    private void showOptionsDialog() {
        // On OK the dialog's config replaces notationConfig; otherwise handleOk is not called and
        // the current settings stay in place.
        OptionsDialog dlg = new OptionsDialog(notationConfig) {
            @Override
            protected void handleOk() {
                notationConfig = this.getNotationConfig();
            }
        };
        ExamineApp.get().getMainWindow().addWindow(dlg);
    }
    
    private void doConvert() {
        String input = inputEditor.getValueAsString();

        // Blank input, meaning empty or whitespace only, is rejected with a warning before any
        // converter is created.
        if (StringUtils.isBlank(input)) {
            ExamineApp.get().showWarning(I18nHelper.str("input.value.is.empty"));
            return;
        }
        
        try {
            switch(convertFrom) {
            case XML2JSON:
                XmlJsonConverter converter = new XmlJsonConverter();
                String jsonOutput = "";
                // Any config that is not BadgerFish is cast to MappedNotationConfig; that holds as
                // long as only these two types are ever assigned to notationConfig.
                if (notationConfig instanceof BadgerFishNotationConfig) {
                    jsonOutput = converter.xmlToJsonUsingBadgerFish(input, (BadgerFishNotationConfig) notationConfig);
                } else {
                    jsonOutput = converter.xmlToJsonUsingMapped(input, (MappedNotationConfig) notationConfig);
                }
                // A null converter result is shown as an empty output editor.
                outputEditor.setValue((jsonOutput == null) ? "" : jsonOutput);
                break;
            case JSON2XML:
                JsonXmlConverter jsonXmlConverter = new JsonXmlConverter();
                String xmlOut = "";
                if (notationConfig instanceof BadgerFishNotationConfig) {
                    xmlOut = jsonXmlConverter.jsonToXmlUsingBadgerFish(input, (BadgerFishNotationConfig) notationConfig);
                } else {
                    xmlOut = jsonXmlConverter.jsonToXmlUsingMapped(input, (MappedNotationConfig) notationConfig);
                }
                outputEditor.setValue(xmlOut);
                break;
            default:
                break;
            }
        } catch (Exception e) {
            // Any exception from either converter is reported in an error dialog that names the
            // direction, with the exception message as details; the output editor keeps its
            // previous text.
            String fromMsg = (convertFrom == Convert.XML2JSON) ? XML_TO_JSON : JSON_TO_XML;
            ErrorDialog dlg = new ErrorDialog(I18nHelper.str("error.converting.0", fromMsg));
            dlg.setMessage(I18nHelper.str("error.occurred.when.converting.input.0", fromMsg));
            dlg.setDetails(e.getMessage());
            ExamineApp.get().getMainWindow().addWindow(dlg);
        }
    }
    
}
