/*
 * Shows a small window where the user types an XPath expression and, optionally, namespace
 * declarations, one prefix=uri per line. Pressing OK turns the two text fields into an
 * XPathHolder, posts it as an AddXPathEvent on the application's event router and closes the
 * window; Cancel only closes it. loadXPathConfig fills the same fields from a saved holder using
 * the same line format, so a saved config can be reopened and sent again.
 */
package com.branevel.examine.ui.projects.soap.scenario.xml;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.ui.projects.events.AddXPathEvent;
import com.branevel.examine.ui.tests.asserts.XPathHolder;
import com.branevel.examine.ui.utils.LinkButton;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.TextField;
import com.vaadin.ui.Window;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * A dialog for adding xpath.
 * 
 */
public class XPathDialog extends Window {

    public static final String WINDOW_CAPTION = I18nHelper.str("xpath.expression");

    /**
     * Holds the XPath expression; its value is read as a String when OK is pressed.
     */
    private TextField tfXPath;

    /**
     * Multi-line namespace input, hidden until the Namespaces link is clicked or a saved config
     * with a namespace map is loaded.
     */
    private TextField tfNS;

    public XPathDialog() {
        super(WINDOW_CAPTION);
        center();
        buildLayout();
    }

    private void buildLayout() {
        setWidth("400px");
        setHeight("275px");
        ((AbstractOrderedLayout) getContent()).setSpacing(true);
        HorizontalLayout hl = new HorizontalLayout();
        hl.setSpacing(true);
        hl.setWidth("100%");
        Label lblName = new Label(I18nHelper.str("xpath3"));
        hl.addComponent(lblName);
        tfXPath = new TextField();
        tfXPath.setWidth("100%");
        // Focus is requested at build time so the cursor lands in the expression field when the
        // window opens.
        tfXPath.focus();

        hl.addComponent(tfXPath);
        // The label takes a tenth of the row width and the text field takes the rest.
        hl.setExpandRatio(lblName, 0.1f);
        hl.setExpandRatio(tfXPath, 0.9f);
        hl.setComponentAlignment(lblName, Alignment.BOTTOM_CENTER);
        addComponent(hl);
        LinkButton btnAddNS = new LinkButton(I18nHelper.str("namespaces"), new Button.ClickListener() {
            public void buttonClick(Button.ClickEvent event) {
                // Toggles visibility on each click; tfNS is assigned further down in buildLayout,
                // which works because clicks can only arrive after the constructor has finished.
                tfNS.setVisible(!tfNS.isVisible());
            }

        });
        addComponent(btnAddNS);

        tfNS = new TextField();
        tfNS.setRows(5);
        tfNS.setColumns(30);
        tfNS.setVisible(false);
        tfNS.setSizeFull();

        addComponent(tfNS);
        HorizontalLayout hlBtns = new HorizontalLayout();
        hlBtns.setSpacing(true);
        Button btnOk = new Button(I18nHelper.str("ok"));
        btnOk.addListener(new Button.ClickListener() {

            public void buttonClick(Button.ClickEvent event) {
                // The event is fired before close(), while the text fields still hold the user's
                // input.
                fireAddXPathEvent();
                close();
            }
        });
        Button btnCancel = new LinkButton(I18nHelper.str("cancel"), new Button.ClickListener() {

            public void buttonClick(Button.ClickEvent event) {
                close();
            }

        });
        hlBtns.addComponent(btnOk);
        hlBtns.addComponent(btnCancel);
        hlBtns.setComponentAlignment(btnOk, Alignment.BOTTOM_RIGHT);
        hlBtns.setComponentAlignment(btnCancel, Alignment.BOTTOM_RIGHT);
        addComponent(hlBtns);
    }

    private void fireAddXPathEvent() {
        // getXPathInfo builds a fresh holder on every call, so each OK press sends its own holder
        // object.
        AddXPathEvent evt = new AddXPathEvent();
        evt.setXpathHolder(getXPathInfo());
        ExamineApp.get().getEventRouter().fire(evt);
    }

    /**
     * Loads a previously saved {@link XPathHolder} into UI.
     * @param holder
     */
    public void loadXPathConfig(XPathHolder holder) {
        if (holder != null) {
            tfXPath.setValue(holder.getXpath());
            Map<String, String> map = holder.getNsMap();
            // A null map leaves the namespace field as it was, hidden unless toggled, although the
            // XPath value has already been set.
            if (map != null) {
                StringBuffer nsVal = new StringBuffer();
                Set<Map.Entry<String, String>> entries = map.entrySet();
                if (entries != null) {
                    Iterator<Map.Entry<String, String>> iterator = entries.iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, String> entry = iterator.next();
                        // Each entry becomes one key=value line ending in a newline, e.g. prefix
                        // soap with value urn:x gives "soap=urn:x" plus a newline, which is the
                        // format getXPathInfo parses back.
                        nsVal.append(entry.getKey()).append("=").append(entry.getValue());
                        nsVal.append("\n");
                    }
                }
                tfNS.setValue(nsVal.toString());
                // Shown so the loaded declarations are visible without the user clicking the
                // toggle.
                tfNS.setVisible(true);

            }

        }
    }

    /**
     * Returns a {@link XPathHolder} with information entered by user.
     * @return
     */
    private XPathHolder getXPathInfo() {
        XPathHolder holder = new XPathHolder();
        holder.setXpath((String) tfXPath.getValue());
        String nsVal = (String) tfNS.getValue();
        // Null or empty namespace text leaves the holder's namespace map empty.
        holder.setNsMap(new HashMap<String, String>());
        if (StringUtils.isNotEmpty(nsVal)) {
            Map<String, String> nsmap = new HashMap<String, String>();
            // Lines are split on newline only, and each line is split on "=". A line is kept only
            // when it yields exactly two parts, so "ns=urn:a" maps ns to urn:a, while a blank
            // line, a bare "ns" or "a=b=c" is dropped. A later line with the same prefix replaces
            // the earlier one.
            String[] lines = nsVal.split("\n");
            for (String line : lines) {
                String[] nsDecl = line.split("=");
                if (nsDecl != null && nsDecl.length == 2) {
                    nsmap.put(nsDecl[0], nsDecl[1]);
                }
            }
            holder.setNsMap(nsmap);
        }

        return holder;
    }

}
