/*
 * Offers a choice between the BadgerFish and Mapped conversion conventions, plus an
 * ignore-whitespace option, inside a resizable dialog. Construction preselects the convention from
 * the config passed in. Choosing Mapped grows the dialog and shows a MappedNotationNSComponent in
 * the details area; choosing BadgerFish shrinks it and empties that area. On OK, handleOk runs and
 * the dialog closes. getNotationConfig builds a new config object from the current widgets rather
 * than changing the one passed in.
 */
package com.branevel.examine.ui.tools.json;

import static com.branevel.examine.domain.i18n.I18nHelper.str;

import com.branevel.examine.domain.tools.json.BadgerFishNotationConfig;
import com.branevel.examine.domain.tools.json.MappedNotationConfig;
import com.branevel.examine.ui.utils.OkCancelButtons;
import com.branevel.examine.ui.utils.dialogs.BaseDialog;
import com.vaadin.data.Property;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.OptionGroup;
import com.vaadin.ui.VerticalLayout;

import java.util.Arrays;
import java.util.Map;

public class OptionsDialog extends BaseDialog {

    public static final String CAPTION = str("conversion.options");
    public static final String IGNORE_WHITESPACE = str("ignore.whitespace");

    private OptionGroup optNotations;
    private CheckBox cbIgnoreWS;
    private VerticalLayout detailsComp;

    /**
     * The small size fits BadgerFish; the mapped size leaves room for the namespace table.
     * resetDetails and displayMappingTable switch between the two sizes.
     */
    public static final String ORIG_WIDTH = "350px";
    public static final String ORIG_HEIGHT = "250px";
    public static final String MAPPED_WIDTH = "600px";
    public static final String MAPPED_HEIGHT = "500px";

    /**
     * Created lazily by getMappingDetailsComp and kept after switching away, so edits in it
     * survive toggling back to Mapped.
     */
    private  MappedNotationNSComponent mappingTable;

    /**
     * Used only to preselect widgets and to seed the mapping component.
     */
    private Map notationConfig;

    public OptionsDialog(Map xmlToJsonNotationConfig) {
        super(CAPTION);

        this.notationConfig = xmlToJsonNotationConfig;

         setWidth(ORIG_WIDTH);
         setHeight(ORIG_HEIGHT);
         center();
         focus();

         initUI();
    }

    enum Notations { BadgerFish, Mapped; }

    private void initUI() {
        VerticalLayout vl = new VerticalLayout();
        vl.setSpacing(true);
        vl.setMargin(true);

        optNotations = new OptionGroup(str("use.convention"), Arrays.asList(Notations.values()));

        boolean isIgnoreWS = false;

        // A null config leaves no convention selected, no table shown and the whitespace box
        // unticked.
        if (notationConfig != null) {
            boolean isBadgerFish = notationConfig instanceof BadgerFishNotationConfig;

            if (isBadgerFish) {
                optNotations.select(Notations.BadgerFish);
                BadgerFishNotationConfig bfCfg = (BadgerFishNotationConfig) notationConfig;
                isIgnoreWS = bfCfg.isIgnoreWhiteSpace();

            } else {
                // Any non-null config that is not BadgerFish is cast here, so a Map of any other
                // type throws ClassCastException.
                MappedNotationConfig mCfg = (MappedNotationConfig)notationConfig;
                isIgnoreWS = mCfg.isIgnoreWhiteSpace();
                // This runs before the details layout is added to vl. The lazy getter returns the
                // same layout that is added further down, so the table still appears.
                displayMappingTable();
                optNotations.select(Notations.Mapped);
            }
        }

        optNotations.setStyleName("options-notations");
        // Immediate, so picking a convention resizes the dialog and swaps the details at once.
        optNotations.setImmediate(true);
        optNotations.addListener(new Property.ValueChangeListener() {
            @Override
            public void valueChange(Property.ValueChangeEvent event) {
                Notations notation = (Notations) event.getProperty().getValue();
                if (notation == Notations.Mapped) {
                    displayMappingTable();
                } else {
                    resetDetails();
                }
            }
        });

        vl.addComponent(optNotations);

        cbIgnoreWS = new CheckBox(IGNORE_WHITESPACE, isIgnoreWS);
        vl.addComponent(cbIgnoreWS);

        vl.addComponent(getDetailsComponent());

        OkCancelButtons btns = new OkCancelButtons() {
            @Override
            protected void ok() {
                // handleOk runs before close, while every widget still holds the user's choices.
                handleOk();
                close();
            }

            @Override
            protected void cancel() {
                close();
            }
        };

        vl.addComponent(btns);
        
        setContent(vl);
    }

        /**
         * Detaches the mapping component from the details area. The instance stays in its field
         * for reuse.
         */
        private void resetDetails() {
        setWidth(ORIG_WIDTH);
        setHeight(ORIG_HEIGHT);
        getDetailsComponent().removeAllComponents();
        center();
    }

    private void displayMappingTable() {
        setWidth(MAPPED_WIDTH);
        setHeight(MAPPED_HEIGHT);
        getDetailsComponent().addComponent(getMappingDetailsComp());
        center();

    }

    public MappedNotationNSComponent getMappingDetailsComp() {

        if (mappingTable == null) {
            mappingTable = new MappedNotationNSComponent(notationConfig);
        }

        return mappingTable;
    }

    private VerticalLayout getDetailsComponent() {
        if (detailsComp == null) {
            detailsComp = new VerticalLayout();
        }
        return detailsComp;
    }


    /**
     * Does nothing here; ok() calls it just before closing.
     */
    protected void handleOk() {
    }

    /**
     * Example: with Mapped selected, infer types ticked and namespaces not ignored, the result has
     * useStringConverter false, ignoreNamespace false and the table rows copied into
     * xmlnsToJsnsMap. Any other selection, including none, gives a BadgerFish config carrying only
     * the whitespace flag.
     */
    protected Map getNotationConfig() {
        Map cfg = null;

        boolean ignoreWS = Boolean.TRUE.equals(cbIgnoreWS.getValue());

        if (optNotations.getValue() == Notations.Mapped) {
            cfg = new MappedNotationConfig();
            MappedNotationConfig mCfg = (MappedNotationConfig)cfg;

            // Calling the getter here makes sure mappingTable exists before the field is read
            // directly below, even if the table was never shown.
            boolean isInferType = getMappingDetailsComp().isInferType();
            mCfg.setUseStringConverter(!isInferType);

            mCfg.setIgnoreWhiteSpace(ignoreWS);

            boolean ignoreNS = mappingTable.isIgnoreNS();

            mCfg.setIgnoreNamespace(ignoreNS);

            // When namespaces are ignored, no rows are copied, so the map keeps whatever a new
            // MappedNotationConfig starts with.
            if (!ignoreNS) {
                Map<String, String> nsMap = mappingTable.getProperties();
                mCfg.getXmlnsToJsnsMap().putAll(nsMap);
            }

        } else {
            cfg = new BadgerFishNotationConfig();
            BadgerFishNotationConfig bfCfg = (BadgerFishNotationConfig)cfg;
            bfCfg.setIgnoreWhiteSpace(ignoreWS);
        }

        return cfg;
    }


}
