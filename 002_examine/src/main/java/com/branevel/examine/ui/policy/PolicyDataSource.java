package com.branevel.examine.ui.policy;

import com.branevel.examine.domain.policy.PolicyData;
import com.branevel.examine.domain.policy.PolicyUtils;
import com.branevel.examine.domain.utils.CastUtils;
import com.branevel.examine.domain.utils.xml.XmlUtils;
import com.branevel.examine.ui.utils.tree.TreeItem;
import com.branevel.examine.ui.utils.tree.XmlTreeUtils;
import com.vaadin.data.Container;
import com.vaadin.data.Item;
import com.vaadin.data.util.HierarchicalContainer;
import com.vaadin.terminal.Resource;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.neethi.All;
import org.apache.neethi.Assertion;
import org.apache.neethi.ExactlyOne;
import org.apache.neethi.Policy;
import org.apache.neethi.PolicyComponent;
import org.apache.neethi.PolicyOperator;
import org.apache.neethi.PolicyReference;
import org.apache.neethi.builders.xml.XmlPrimitiveAssertion;
import org.dom4j.Attribute;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.branevel.examine.domain.i18n.I18nHelper.str;

/**
 * This class will be used for providing the Tree with the data. It handles the creation of the
 * items as well as presenting the data when the Tree requests it.
 */
public class PolicyDataSource extends HierarchicalContainer
{
    public static final String ICON_POLICY = "/icons/policy.jpg";
    public static final String ICON_POLICY_ALL = "/icons/policy-all.png";
    public static final String ICON_POLICY_EXACTLY_ONE = "/icons/policy-exactlyone.png";
    public static final String ICON_POLICY_ASSERT = "/icons/policy-assertion.png";
    public static final String ICON_POLICY_REF = "/icons/policy-reference.jpg";

    private static final Logger logger = LoggerFactory.getLogger(PolicyDataSource.class);

    private Policy rootPolicy;

    /** Utility object used for manipulating Xml data */
    private XmlTreeUtils treeUtils;

    /**
     * Every item carries a name, its TreeItem and an icon. The XML helper adds its nodes into this
     * same container.
     */
    public PolicyDataSource()
    {
        addContainerProperty("prop.name", String.class, "");
        addContainerProperty("prop.item", TreeItem.class, null);
        addContainerProperty("prop.icon", Resource.class, null);

        treeUtils = new XmlTreeUtils(this, false);
    }

    /**
     * A null policyData changes nothing. Otherwise the policy is loaded by user name and file
     * name, then shown.
     */
    public void initData(PolicyData policyData)
    {
        if (policyData != null)
        {
            String user = policyData.getUserName();
            String fileName = policyData.getFileName();

            // load the policy
            rootPolicy = PolicyUtils.getPolicy(user, fileName);

            // now display it
            displayPolicy(rootPolicy);
        }
    }

    /**
     * Display the specified policy.
     * 
     * @param policy
     *            The policy to display
     */
    public void displayPolicy(Policy policy)
    {
        // always start display with the root policy element
        rootPolicy = policy;
        // rootPolicy must be set before the walk because handlePolicy finds the root by identity.
        // A null parent makes the root a top-level item.
        handlePolicyComponent(policy, null);
    }

    public Policy getRootPolicy()
    {
        return rootPolicy;
    }

    /**
     * Process the specified {@link PolicyComponent} component.
     * 
     * @param parent
     *            The parent tree item
     * @param component
     *            The component to process
     */
    private void handlePolicyComponent(PolicyComponent component, TreeItem parent)
    {
        if (component != null)
        {
            short type = component.getType();
            // Components are dispatched on their type code; a null component or an unlisted code
            // adds nothing.
            switch (type)
            {
                case 3 : // All
                    logger.trace(str("processing.all.type.component"));
                    handleAll((All) component, parent);
                    break;

                case 5 : // Assertion
                    logger.trace(str("processing.assertion.type.component"));
                    handleAssertion((Assertion) component, parent);
                    break;

                case 2 : // ExactlyOne
                    logger.trace(str("processing.exactlyone.type.component"));
                    handleExactlyOne((ExactlyOne) component, parent);
                    break;

                case 1 : // Policy
                    logger.trace(str("processing.policy.type.component"));
                    handlePolicy((Policy) component, parent);
                    break;

                case 4 : // PolicyReference
                    logger.trace(str("processing.policyreference.type.component"));
                    handlePolicyRef((PolicyReference) component, parent);
                    break;
            }
        }
    }

    /**
     * Process the specified {@link PolicyReference policy reference} and add to the Tree
     * 
     * @param policyRef
     *            The policy reference
     */
    private void handlePolicyRef(PolicyReference policyRef, TreeItem parent)
    {
        addPolicyComponent("PolicyReference", PolicyItemType.POLICY_REFERENCE, policyRef,
                ICON_POLICY_REF, parent, false);
    }

    /**
     * Process the specified {@link Assertion} and add to the Tree
     * 
     * @param assertion
     *            The assertion
     */
    private void handleAssertion(Assertion assertion, TreeItem parent)
    {
        TreeItem item = null;

        if (assertion instanceof XmlPrimitiveAssertion)
        {
            // cannot have children
            processXmlAssertion((XmlPrimitiveAssertion) assertion, parent);
        }
        else
        {
            // can have children
            processKnownAssertion(assertion, parent);
        }
    }

    /**
     * Process the assertion of a known type
     */
    private void processKnownAssertion(Assertion assertion, TreeItem parent)
    {
        // TODO: may want to validate the attributes

        String name = assertion.getName().getLocalPart();
        // Attributes, namespace and child elements are added only when the assertion converts to
        // an element.
        Element rootEl = PolicyUtils.toElement(assertion);

        /*
         * Examine the assertion for children. If there are children, declare there is children.
         */
        TreeItem item = addPolicyComponent(name, PolicyItemType.ASSERTION, assertion,
                ICON_POLICY_ASSERT, parent, XmlUtils.hasChildren(rootEl));

        // process assertion attribute
        if (rootEl != null)
        {
            List attrs = rootEl.attributes();
            if (attrs != null && !attrs.isEmpty())
            {
                for (@SuppressWarnings("unchecked")
                Iterator<Attribute> attrIterator = CastUtils.cast(attrs).iterator(); attrIterator
                        .hasNext();)
                {
                    Attribute attr = attrIterator.next();
                    treeUtils.processAttribute(attr, item);
                }
            }
            // The namespace node is added after the attribute nodes.
            treeUtils.processNamespace(rootEl.getNamespace(), item);

            if (XmlUtils.hasChildren(rootEl))
            {
                for (@SuppressWarnings("unchecked")
                Iterator<Element> elemIterator = CastUtils.cast(rootEl.elements()).iterator(); elemIterator
                        .hasNext();)
                {
                    Element elem = elemIterator.next();
                    treeUtils.processElement(elem, item);
                }
            }
        }
    }

    /**
     * The {@link XmlPrimitiveAssertion} is preventing any children to be added so need to process
     * this specifically.
     */
    private void processXmlAssertion(XmlPrimitiveAssertion assertion, TreeItem parent)
    {
        // The element's nodes go straight under the parent; the primitive assertion gets no tree
        // item of its own.
        org.w3c.dom.Element domEl = assertion.getValue();
        Element rootEl = XmlUtils.convert(domEl);
        logger.trace(str("xmlprimitiveassertion.xml.is"), rootEl.asXML());
        treeUtils.processElement(rootEl, parent);
    }

    /**
     * Process the specified {@link ExactlyOne} and add it to the Tree
     * 
     * @param eo
     *            The {@link ExactlyOne} operator
     */
    private void handleExactlyOne(ExactlyOne eo, TreeItem parent)
    {
        TreeItem item = addPolicyComponent("ExactlyOne", PolicyItemType.EXACTLY_ONE, eo,
                ICON_POLICY_EXACTLY_ONE, parent, containsChildren(eo));

        handleOperator(eo, item);
    }

    /**
     * Process the specified {@link All} and add it to the Tree
     * 
     * @param all
     *            The {@link All} operator
     */
    private void handleAll(All all, TreeItem parent)
    {
        TreeItem item = addPolicyComponent("All", PolicyItemType.ALL, all, ICON_POLICY_ALL, parent,
                containsChildren(all));

        handleOperator(all, item);
    }

    /**
     * Process the specified {@link Policy} and add it to the Tree
     * 
     * @param policy
     *            The {@link Policy} operator
     */
    private void handlePolicy(Policy policy, TreeItem parent)
    {
        // Only the root Policy gets its own item along with its attributes. A nested Policy adds
        // no item, and its children are attached to the current parent.
        if (policy == rootPolicy)
        {
            // this is the main Policy element
            parent = addPolicyComponent("Policy", PolicyItemType.POLICY, policy, ICON_POLICY,
                    parent, containsChildren(policy));
            Map attrs = policy.getAttributes();
            org.dom4j.QName dom4jQN;
            org.dom4j.Attribute attr;
            Namespace ns;

            DocumentFactory docFac = DocumentFactory.getInstance();
            for (Iterator iterator = CastUtils.cast(attrs.keySet()).iterator(); iterator.hasNext();)
            {
                QName name = (QName) iterator.next();
                dom4jQN = docFac.createQName(name.getLocalPart(), name.getPrefix(),
                        name.getNamespaceURI());

                // Keys with the prefix "xmlns" become namespace nodes; e.g. xmlns:wsu="..."
                // becomes namespace "wsu". All other keys become attribute nodes.
                if (name.getPrefix().equals("xmlns"))
                {
                    // is a namespace
                    ns = docFac.createNamespace(name.getLocalPart(), (String) attrs.get(name));
                    treeUtils.processNamespace(ns, parent);
                }
                else
                {
                    // is just a simple attribute
                    attr = docFac.createAttribute(null, dom4jQN, (String) attrs.get(name));
                    treeUtils.processAttribute(attr, parent);
                }
            }
        }

        handleOperator(policy, parent);
    }

    /**
     * Add a new tree item from the specified parameters.
     * 
     * @param name
     *            The name of the item.
     * @param type
     *            The type of the item.
     * @param component
     *            The component associated with this item.
     * @param icon
     *            The icon path of this item.
     * @param parent
     *            The parent of this item.
     * @param hasChildren
     *            True if the tree item is allowed to contain children (has children).
     * 
     * @return The created item.
     */
    private TreeItem addPolicyComponent(String name, PolicyItemType type,
            PolicyComponent component, String icon, TreeItem parent, boolean hasChildren)
    {
        TreeItem item = new TreeItem(name, type, component, icon);

        addItem(item, this, parent, hasChildren);
        logger.debug(str("added.tree.item"), item);
        return item;
    }

    /**
     * Generic method that will handle any {@link PolicyOperator operator} type.
     * 
     * @param op
     *            The operator to process
     * @param parent
     *            The parent of the newly added items
     */
    private void handleOperator(PolicyOperator op, TreeItem parent)
    {
        if (op != null)
        {
            // A null component list is treated the same as an empty one.
            List policyComponents = op.getPolicyComponents();
            if (policyComponents != null)
            {
                for (Object policyComponent : policyComponents)
                {
                    handlePolicyComponent((PolicyComponent) policyComponent, parent);
                }
            }
        }
    }

    /**
     * Add a new item to the container.
     * 
     * @param node
     *            The item to add.
     * @param container
     *            The container to receive the item.
     * @param parent
     *            The item parent; may be null.
     * @param containsChildren
     *            True if this item contains children (is a non-leaf node).
     */
    private void addItem(TreeItem node, Container.Hierarchical container, TreeItem parent,
            boolean containsChildren)
    {
        String name = node.getName();
        // The container generates the item id. It is stored on the TreeItem so that later children
        // can point to it as their parent.
        Object itemId = container.addItem();
        Item item = container.getItem(itemId);
        node.setId(itemId);

        if (item != null)
        {
            item.getItemProperty("prop.name").setValue(name);
            item.getItemProperty("prop.item").setValue(node);
            item.getItemProperty("prop.icon").setValue(node.getIconAsResource());

            // Setting the parent property for the child item
            if (parent != null)
            {
                container.setParent(itemId, parent.getId());
                node.setParent(parent);
            }

            // Setting the childrenAllowed property for the new item
            // (by default allowed).
            container.setChildrenAllowed(itemId, containsChildren);

            logger.debug(str("added.item.0.to.tree.as.id.11", name, itemId));
        }
        else
        {
            logger.warn(str("could.not.add.item.0.with.id.1.to.container1", name, itemId));
        }
    }

    /**
     * Determine if the given {@link PolicyOperator operator} has any {@link PolicyComponent
     * children} under it.
     * 
     * @param op
     *            The operator to check.
     * 
     * @return True if has children; else false.
     */
    private boolean containsChildren(PolicyOperator op)
    {
        // op must not be null. A null or empty list means no children.
        List policyComponents = op.getPolicyComponents();
        boolean hasChildren = (policyComponents != null && policyComponents.size() > 0);
        return hasChildren;
    }
}
