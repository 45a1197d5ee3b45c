/*
 * Edits the Conditions block of a SAML 1.1 assertion: two validity date pickers, a do-not-cache
 * checkbox, and any number of audience restriction editors added with a button. The editors live
 * both as children of this layout and in audienceRestrictionComponents. Each editor's delete
 * callback goes through removeRestriction, which drops it from both. getConditions reads every
 * widget at call time and returns a new Conditions object, so it can be called repeatedly without
 * side effects on the form.
 */
package com.branevel.examine.ui.tools.saml1;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.tools.saml11.AudienceRestrictionCondition;
import com.branevel.examine.domain.tools.saml11.Conditions;
import com.branevel.examine.domain.tools.saml11.DoNotCacheCondition;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Label;
import com.vaadin.ui.PopupDateField;
import com.vaadin.ui.VerticalLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ConditionsComponent extends VerticalLayout {

    public static final String LBL_NOT_BEFORE = I18nHelper.str("not.before");
    public static final String LBL_NOT_ON_AFTER = I18nHelper.str("not.on.or.after");

    private PopupDateField dtNotBefore;
    private PopupDateField dtNotOnAfter;

    private CheckBox cbDoNotCacheCond;

    private List<AudienceRestrictionComponent> audienceRestrictionComponents;

    public ConditionsComponent() {
        initUI();
        // Created after initUI, which does not touch the list; editors are only added later, on a
        // button click.
        audienceRestrictionComponents = new ArrayList<AudienceRestrictionComponent>();
    }

    private void initUI() {
        setSpacing(true);
        setMargin(true);
        addComponent(new Label(I18nHelper.str("h4.conditions.h4"), Label.CONTENT_XHTML));

        dtNotBefore = new PopupDateField(LBL_NOT_BEFORE);
        dtNotBefore.setWidth("200px");
        addComponent(dtNotBefore);

        dtNotOnAfter = new PopupDateField(LBL_NOT_ON_AFTER);
        dtNotOnAfter.setWidth("200px");
        addComponent(dtNotOnAfter);

        // Starts unchecked, so no do-not-cache condition is produced unless the user ticks it.
        cbDoNotCacheCond = new CheckBox(I18nHelper.str("do.not.cache"), false);
        addComponent(cbDoNotCacheCond);

        Button btnAudRest = new Button(I18nHelper.str("add.audience.restriction"),
                new Button.ClickListener() {

            @Override
            public void buttonClick(Button.ClickEvent event) {
                addAudienceRestriction();
            }
        });
        addComponent(btnAudRest);
    }

    /**
     * Each new editor is appended at the end of the layout, below the add button; its delete hook
     * calls back into this component.
     */
    private void addAudienceRestriction() {
        AudienceRestrictionComponent audienceRestrictionComponent =
                new AudienceRestrictionComponent(){

            @Override
            protected void deleteRestriction() {
                removeRestriction(this);
            }
        };

        audienceRestrictionComponents.add(audienceRestrictionComponent);

        addComponent(audienceRestrictionComponent);
    }

    private void removeRestriction(AudienceRestrictionComponent component) {
        // Looks up the editor's position with indexOf and removes it by that index before taking
        // it out of the layout.
        audienceRestrictionComponents.remove(audienceRestrictionComponents.indexOf(component));
        removeComponent(component);
    }

    public Conditions getConditions() {
        Conditions conds = new Conditions();

        // An empty picker yields null, which is passed to the Conditions object as is.
        conds.setNotBeforeDate((Date) dtNotBefore.getValue());

        conds.setNotOnOrAfterDate((Date) dtNotOnAfter.getValue());

        // Comparing with Boolean.TRUE avoids unboxing a null value and adds the condition only
        // when the box is ticked.
        if (Boolean.TRUE.equals(cbDoNotCacheCond.getValue())) {
            conds.getConditions().add(new DoNotCacheCondition());
        }

        // One AudienceRestrictionCondition is built per editor, in the order the editors were
        // added and after the optional do-not-cache condition; for example, two editors holding
        // [a, b] and [c] give two audience conditions.
        for (AudienceRestrictionComponent restrictionComponent : audienceRestrictionComponents) {
            List<String> uris = restrictionComponent.getAudienceURIs();
            AudienceRestrictionCondition audResCond = new AudienceRestrictionCondition();
            audResCond.getAudienceList().addAll(uris);

            conds.getConditions().add(audResCond);
        }

        return conds;
    }
}
