/*
 * A modal dialog for choosing one element of a SOAP request, which becomes an ElementPart for a
 * parts table. The user either clicks a node in an XML tree, which writes its qualified name into
 * a label, or types an element id, which is checked against the loaded document when the field
 * loses focus. Add builds an ElementPart, preferring the id over the selected name. If one was
 * built, it closes the dialog and fires an AddElementPartEvent through the application's event
 * router. One lazily created XmlTreeBuilder is shared by the tree, populateTree and the id check,
 * so populateTree must be given the request XML before the tree or id lookup is meaningful.
 */
package com.branevel.examine.ui.projects.soap.scenario.security.asserts;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.security.assertions.ElementPart;
import com.branevel.examine.domain.utils.xml.XmlUtils;
import com.branevel.examine.ui.projects.soap.scenario.security.asserts.events.AddElementPartEvent;
import com.branevel.examine.ui.utils.LinkButton;
import com.branevel.examine.ui.utils.dialogs.BaseDialog;
import com.branevel.examine.ui.utils.tree.TreeItem;
import com.branevel.examine.ui.utils.tree.TreeUtils;
import com.branevel.examine.ui.utils.tree.XmlTreeBuilder;
import com.vaadin.data.Item;
import com.vaadin.event.FieldEvents;
import com.vaadin.event.ItemClickEvent;
import com.vaadin.terminal.UserError;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.GridLayout;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Select;
import com.vaadin.ui.TextField;
import com.vaadin.ui.Tree;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.QName;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("serial")
public class SelectElementDialog extends BaseDialog {

    public static final String CAPTION = I18nHelper.str("select.element.part");

    public static final String TITLE = 
            I18nHelper.str("h4.please.select.an.element.from.the") +
            I18nHelper.str("soap.request.below.or.enter.a.valid.element.id.to.add.it.to.the.parts.table.h4");

    private TextField txtElId;

    private Label lblElName;

    private Select selMode;

    private XmlTreeBuilder builder;

    private Button btnAdd;

    /**
     * Class logger.
     */
    public static final Logger logger = LoggerFactory.getLogger(SelectElementDialog.class);

    public SelectElementDialog() {
        super(CAPTION);
        init();
    }

    private void init() {
        setWidth("600px");
        setHeight("500px");
        setupHeader();
        setupFooter();
        // setupFooter runs before setupBody, so lblElName exists when the tree click listener
        // writes to it; btnAdd is created before any blur event can toggle it.
        setupButtons();
        setupBody();
        setModal(true);
    }

    public void populateTree(String xml) {
        // The tree is expanded completely so every element is visible for selection without manual
        // expanding.
        getBuilder().setDataSource(xml);
        TreeUtils.expandAll(getBuilder().getXmlTree());
    }

    private void setupHeader() {
        HorizontalLayout hlHdr = new HorizontalLayout();
        hlHdr.setWidth("100%");
        Label lblTitle = new Label(TITLE, Label.CONTENT_XHTML);
        hlHdr.addComponent(lblTitle);
        hlHdr.setComponentAlignment(lblTitle, Alignment.TOP_LEFT);
        addComponent(hlHdr);
    }

    private void setupBody() {
        VerticalLayout vlTree = new VerticalLayout();
        Tree tree = getBuilder().getXmlTree();
        tree.addListener(new ItemClickEvent.ItemClickListener() {

            @Override
            public void itemClick(ItemClickEvent event) {
                Item item = event.getItem();
                // The TreeItem is read from the "prop.item" property. Its data is the dom4j node
                // because getBuilder turns on setDataOnItem. Clicking a node that is not an
                // Element leaves the label unchanged.
                TreeItem obj = (TreeItem) item.getItemProperty("prop.item").getValue();
                Object data = obj.getData();
                if (data != null && data instanceof Element) {
                    Element el = (Element) data;
                    QName name = el.getQName();
                    // Builds the name in {namespace}local form: for example, element Body in
                    // namespace urn:x becomes "{urn:x}Body", and one without a namespace gives
                    // "{}Body". buildElementPart later reads this text back through
                    // XmlUtils.toQName.
                    lblElName.setValue("{" + name.getNamespaceURI() +
                            "}" + name.getName());
                }
            }
        });
        vlTree.addComponent(new Label(I18nHelper.str("b.soap.request.b"), Label.CONTENT_XHTML));
        vlTree.addComponent(tree);
        addComponent(vlTree);
    }

    private XmlTreeBuilder getBuilder() {
        // Lazy creation means setupBody, populateTree and checkEnteredId all get the same builder
        // whichever runs first.
        if (builder == null) {
            builder = new XmlTreeBuilder();
            builder.setDataOnItem(true);
        }
        return builder;
    }

    private void setupFooter() {
        // With two columns, components fill rows as label and value pairs: selected element,
        // element id, then mode.
        GridLayout gl = new GridLayout(2,5);
        gl.setSpacing(true);
        gl.setWidth("100%");
        gl.addComponent(new Label(I18nHelper.str("selected.element")));
        lblElName = new Label("");
        gl.addComponent(lblElName);
        gl.addComponent(new Label(I18nHelper.str("element.id")));
        txtElId = new TextField();
        gl.addComponent(txtElId);
        txtElId.addListener(new FieldEvents.BlurListener() {

            @Override
            public void blur(FieldEvents.BlurEvent event) {
                // The blur check enables Add only for an id that resolves, or for an empty one,
                // and marks the field with an error message naming the id otherwise.
                String id = (String) txtElId.getValue();
                boolean isValidId = checkEnteredId(id);
                if (!isValidId) {
                    btnAdd.setEnabled(false);
                    txtElId.setComponentError(new UserError(I18nHelper.str("no.element.with.id.0.found", id)));
                } else {
                    btnAdd.setEnabled(true);
                    txtElId.setComponentError(null);
                }
            }
        });

        gl.addComponent(new Label(I18nHelper.str("mode1")));
        selMode = new Select();
        // Null selection is disallowed and Content is preselected, so buildElementPart always
        // reads a mode value.
        selMode.setNullSelectionAllowed(false);
        selMode.addItem(ElementPart.EncryptionModifier.Content);
        selMode.addItem(ElementPart.EncryptionModifier.Element);
        selMode.select(ElementPart.EncryptionModifier.Content);
        gl.addComponent(selMode);
        gl.newLine();
        addComponent(gl);
    }

    private boolean checkEnteredId(String id) {
        // An empty id counts as valid because the user may select an element in the tree instead.
        if (StringUtils.isEmpty(id)) return true;

        Document doc = getBuilder().getDocument();
        // The lookup uses dom4j's elementByID on the document built from the XML passed to
        // populateTree.
        Element el = doc.elementByID(id);
        logger.debug(I18nHelper.str("got.element.0.for.id.1",
                el != null ? el.getName() : "null!", id));
        return el != null;
    }

    private void setupButtons() {
        HorizontalLayout hlBtns = new HorizontalLayout();
        hlBtns.setSpacing(true);
        hlBtns.setMargin(false, false, true, false);

        btnAdd = new Button(I18nHelper.str("add"));
        btnAdd.setWidth("50px");
        btnAdd.addListener(new Button.ClickListener() {

            @Override
            public void buttonClick(Button.ClickEvent event) {
                // A null part means neither an id nor a tree selection was given, which leads to
                // the warning instead.
                ElementPart part = buildElementPart();
                if (part != null) {
                    AddElementPartEvent evt = new AddElementPartEvent();
                    evt.setPart(part);
                    // The dialog is closed before the event is fired, so listeners run after it is
                    // gone.
                    close();
                    doFireEvent(evt);
                } else {
                    getWindow().showNotification(
                            I18nHelper.str("please.select.an.element.or.enter.an.element.id"),
                            Window.Notification.TYPE_WARNING_MESSAGE);
                }
            }
        });

        LinkButton btnCancel = new LinkButton(I18nHelper.str("cancel"));
        btnCancel.addListener(new Button.ClickListener() {

            @Override
            public void buttonClick(Button.ClickEvent event) {
                close();
            }
        });

        hlBtns.addComponent(btnAdd);
        hlBtns.addComponent(btnCancel);
        hlBtns.setComponentAlignment(btnCancel, Alignment.BOTTOM_CENTER);

        addComponent(hlBtns);
    }

    /**
     * Firing happens in an overridable method so a subclass can redirect the event.
     */
    protected void doFireEvent(AddElementPartEvent evt) {
        ExamineApp.get().getEventRouter().fire(evt);
    }

    private ElementPart buildElementPart() {
        ElementPart part = null;
        String qname = (String) lblElName.getValue();
        String elId = (String) txtElId.getValue();
        // An entered id takes precedence: if both an id and a tree selection exist, only the id
        // and mode are stored.
        if (StringUtils.isNotEmpty(elId)) {
            part = new ElementPart();
            part.setElementId(elId);
            part.setMode((ElementPart.EncryptionModifier) selMode.getValue());
        } else if (StringUtils.isNotEmpty(qname)) {
            part = new ElementPart();
            javax.xml.namespace.QName name = XmlUtils.toQName(qname);
            // If toQName yields null, the part is still returned, with no name, namespace or mode,
            // so Add accepts it and fires the event.
            if (name != null) {
                part.setElementName(name.getLocalPart());
                part.setNs(name.getNamespaceURI());
                part.setMode((ElementPart.EncryptionModifier) selMode.getValue());
            } else {
                // The qname string is passed as a log argument alongside the localized message.
                logger.warn(I18nHelper.str("got.null.qname.object.for.qname.string"), qname);
            }
        }
        return part;
    }
}
