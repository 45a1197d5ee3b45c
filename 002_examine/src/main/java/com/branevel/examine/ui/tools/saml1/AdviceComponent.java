/*
 * Edits a SAML 1.1 Advice as a button bar plus a growing list of rows of three kinds: assertions,
 * assertion ID references and any elements. Each add button opens a dialog. On OK, the dialog
 * builds a row whose delete hook is overridden to remove that exact row, appends it below the bar
 * and records it in the list for its kind. getAdvice walks the three lists to build a new Advice,
 * so the lists and the on-screen rows have to stay in step through the add and remove helpers.
 */
package com.branevel.examine.ui.tools.saml1;

import static com.branevel.examine.domain.i18n.I18nHelper.str;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.tools.saml11.Advice;
import com.branevel.examine.ui.utils.LinkButton;
import com.branevel.examine.ui.utils.dialogs.InputDialog;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.VerticalLayout;

import java.util.ArrayList;
import java.util.List;

public class AdviceComponent extends VerticalLayout
{

    public static final String LBL_ASSERT = str("assertion");
    public static final String LBL_ASSERT_ID_REF = str("assertion.id.reference");
    public static final String LBL_ANY_EL = str("any.element");

    public static final String ICON_ADD = "/icons/add.gif";

    /**
     * Each list holds the rows of one kind in the order they were added. The layout holds the same
     * rows interleaved.
     */
    List<AssertionComponent> assertComps;
    List<AssertionIDRefComponent> assertIdRefComps;

    List<AdviceAnyComponent> anyComps;

    public AdviceComponent()
    {
        // initUI only builds the button bar and never touches the lists, so creating them
        // afterwards is fine; no row can be added before the constructor returns.
        initUI();
        assertComps = new ArrayList<AssertionComponent>();
        assertIdRefComps = new ArrayList<AssertionIDRefComponent>();
        anyComps = new ArrayList<AdviceAnyComponent>();
    }

    private void initUI()
    {
        setSpacing(true);
        setMargin(true);
        addButtons();
    }

    private void addButtons()
    {
        HorizontalLayout hl = new HorizontalLayout();
        hl.setSpacing(true);

        LinkButton btnAssert = new LinkButton(LBL_ASSERT, ICON_ADD, new Button.ClickListener()
        {
            @Override
            public void buttonClick(Button.ClickEvent event)
            {
                showAddAssertionDialog();
            }
        });

        hl.addComponent(btnAssert);

        LinkButton btnAssertIdRef = new LinkButton(LBL_ASSERT_ID_REF, ICON_ADD, new Button.ClickListener()
        {
            @Override
            public void buttonClick(Button.ClickEvent event)
            {
                showAddAssertionIdRefDialog();
            }
        });

        hl.addComponent(btnAssertIdRef);

        LinkButton btnAnyEl = new LinkButton(LBL_ANY_EL, ICON_ADD, new Button.ClickListener()
        {
            @Override
            public void buttonClick(Button.ClickEvent event)
            {
                showAddAnyElementDialog();
            }
        });

        hl.addComponent(btnAnyEl);

        addComponent(hl);
    }

    private void showAddAnyElementDialog()
    {
        AdviceAnyElementDialog dlg = new AdviceAnyElementDialog()
        {
            @Override
            protected void handleOk()
            {
                // The anonymous row passes itself to the remove helper, so its delete link removes
                // exactly this row from both the list and the layout.
                AdviceAnyComponent comp = new AdviceAnyComponent()
                {
                    @Override
                    protected void deleteAnyElement()
                    {
                        removeAdviceAnyComponent(this);
                    }
                };

                // getXml here is the dialog's own text, which has already passed the XML parse
                // check.
                comp.setAnyInfo(getXml());
                addAdviceAnyComponent(comp);
                close();
            }
        };

        ExamineApp.get().getMainWindow().addWindow(dlg);
    }

    private void addAdviceAnyComponent(AdviceAnyComponent comp)
    {
        // The constructor already created the list; this only guards later use.
        if (anyComps == null) {
            anyComps = new ArrayList<AdviceAnyComponent>();
        }

        anyComps.add(comp);
        addComponent(comp);
    }

    private void removeAdviceAnyComponent(AdviceAnyComponent comp)
    {
        // Removes this exact instance from the list by index, then drops it from the layout so it
        // leaves the screen.
        anyComps.remove(anyComps.indexOf(comp));
        removeComponent(comp) ;
    }

    private void showAddAssertionIdRefDialog()
    {
        InputDialog dlg = new InputDialog(str("add.assertion.id.reference"))
        {
            @Override
            protected void handleOk()
            {
                AssertionIDRefComponent comp = new AssertionIDRefComponent()
                {
                    @Override
                    protected void deleteComponent()
                    {
                        removeAssertionIdRefComponent(this);
                    }
                };

                // getValue is the text entered in the InputDialog.
                comp.setAssertionInfo(getValue());
                addAssertionIdReferenceComponent(comp);

                close();
            }
        };
        ExamineApp.get().getMainWindow().addWindow(dlg);
    }

    private void removeAssertionIdRefComponent(AssertionIDRefComponent component)
    {
        assertIdRefComps.remove(assertIdRefComps.indexOf(component));
        removeComponent(component);
    }

    /**
     * Keeps the list and the layout in step, like the other add helpers.
     */
    private void addAssertionIdReferenceComponent(AssertionIDRefComponent comp)
    {
        if (assertIdRefComps == null) {
            assertIdRefComps = new ArrayList<AssertionIDRefComponent>();
        }

        assertIdRefComps.add(comp);
        addComponent(comp);
    }

    private void showAddAssertionDialog()
    {

        AssertionDialog dlg = new AssertionDialog()
        {
            @Override
            protected void handleOk()
            {
                AssertionComponent comp = new AssertionComponent()
                {
                    @Override
                    protected void deleteComponent()
                    {
                        removeAdviceAssertionComponent(this);
                    }
                };

                // getAssertion is the dialog's assertion text, which this row then holds.
                comp.setAssertionInfo(getAssertion());
                addAdviceAssertionComponent(comp);
                close();
            }
        };

        ExamineApp.get().getMainWindow().addWindow(dlg);
    }

    private void removeAdviceAssertionComponent(AssertionComponent component)
    {
        assertComps.remove(assertComps.indexOf(component));
        removeComponent(component);
    }

    /**
     * Public, unlike the other add helpers, and relies on the constructor having created the list.
     */
    public void addAdviceAssertionComponent(AssertionComponent comp)
    {
        assertComps.add(comp);
        addComponent(comp);
    }

    /**
     * Builds a fresh Advice on each call, grouped by kind: all assertions first, then ID
     * references, then any elements, each in the order added, whatever the on-screen order. For
     * example, adding any-element X, assertion A and then any-element Y gives assertions [A] and
     * any elements [X, Y].
     */
    public Advice getAdvice()
    {
        Advice adv = new Advice();

        // assertion
        for (AssertionComponent assertComp : assertComps) {
            String assertion = assertComp.getAssertion();
            adv.getAssertions().add(assertion);
        }

        // assertionIdRef
        for (AssertionIDRefComponent idRefComp : assertIdRefComps) {
           // Each ID-reference row contributes its getName value.
           adv.getAssertionIdRefs().add(idRefComp.getName());
        }

        // any
        for (AdviceAnyComponent anyComp : anyComps) {
            // Each row contributes its full XML, not the abbreviated text shown in its field.
            adv.getAnyElements().add(anyComp.getXml());
        }

        return adv;
    }
}
