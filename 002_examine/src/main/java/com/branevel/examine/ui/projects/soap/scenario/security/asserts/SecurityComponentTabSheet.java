/*
 * Holds one closable tab per security assertion kind (timestamp, username token, signature,
 * encryption, X.509 token, SAML) and gathers their settings into an ordered list. Each show method
 * creates the kind's component only when it is not already open, pushes the current scenario into
 * it and selects it. configureAssertion picks the tab by the assertion's runtime type and loads
 * the assertion into it. currentlyDisplayedTabs is the shared record of open tabs: closing a tab
 * or calling clear removes entries, and getConfiguredAssertions walks it in insertion order to
 * number the assertions.
 */
package com.branevel.examine.ui.projects.soap.scenario.security.asserts;

import com.branevel.examine.domain.soap.scenario.SoapScenario;
import com.branevel.examine.domain.soap.security.SecurityAssertion;
import com.branevel.examine.domain.soap.security.assertions.BaseSecurityAssertion;
import com.branevel.examine.domain.soap.security.assertions.BinarySecurityTokenAssertion;
import com.branevel.examine.domain.soap.security.assertions.EncryptionAssertion;
import com.branevel.examine.domain.soap.security.assertions.SAMLAssertion;
import com.branevel.examine.domain.soap.security.assertions.SignatureAssertion;
import com.branevel.examine.domain.soap.security.assertions.TimestampAssertion;
import com.branevel.examine.domain.soap.security.assertions.UsernameTokenAssertion;
import com.vaadin.ui.Component;
import com.vaadin.ui.TabSheet;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

@SuppressWarnings("serial")
public class SecurityComponentTabSheet extends TabSheet implements TabSheet.CloseHandler {

    /**
     * The six component fields keep their last instance even after the tab closes; whether a tab
     * counts as open is decided only by membership in currentlyDisplayedTabs.
     */
    private ISecurityComponent tsComp;

    private ISecurityComponent utComp;

    private ISecurityComponent signComp;

    private ISecurityComponent encComp;

    private ISecurityComponent x509Comp;

    private ISecurityComponent samlComp;

    /**
     * Insertion order is the order in which the tabs were opened, which fixes the assertion
     * indices; a kind that is closed and opened again goes to the end.
     */
    private Set<ISecurityComponent> currentlyDisplayedTabs = new LinkedHashSet<ISecurityComponent>(8);

    private SoapScenario currentScenario;

    public SecurityComponentTabSheet() {
        setStyleName("minimal");
        setCloseHandler(this);
    }

    public void setCurrentScenario(SoapScenario currentScenario) {
        this.currentScenario = currentScenario;
    }

    /**
     * Asks each open tab for its assertion and numbers them in tab-open order. For example,
     * opening Timestamp and then SAML yields indices 0 and 1.
     */
    public Collection<BaseSecurityAssertion> getConfiguredAssertions() {
        List<BaseSecurityAssertion> asserts = new LinkedList<BaseSecurityAssertion>();
        int i = 0;
        for(ISecurityComponent component : currentlyDisplayedTabs) {
            SecurityAssertion assertion = component.getAssertion();
            // The cast requires each component's getAssertion to return a BaseSecurityAssertion
            // subclass; any other type would throw ClassCastException here.
            BaseSecurityAssertion bsa = (BaseSecurityAssertion) assertion;
            bsa.setIndex(i++);
            asserts.add(bsa);
        }
        return asserts;
    }

    public void showTimestampTab() {
        // On first use the field is null and not in the set, so a component is created. After its
        // tab closes, the stale field is not in the set either, so a fresh component with empty
        // state replaces it.
        if (!currentlyDisplayedTabs.contains(tsComp)) {
            tsComp = new TimestampComponent();
            // The interface-typed field is cast to the concrete class because addTab needs a
            // Vaadin Component.
            Tab tabTimestamp = addTab((TimestampComponent) tsComp, TimestampComponent.CAPTION, null);
            tabTimestamp.setClosable(true);
            currentlyDisplayedTabs.add(tsComp);
        }
        // The scenario is passed on every call, including to an already open tab, so it always
        // sees the latest one; it is null if setCurrentScenario was never called.
        tsComp.setSoapScenario(currentScenario);
        setSelectedTab(tsComp);
    }

    public void showUsernameTokenTab() {
        if (!currentlyDisplayedTabs.contains(utComp)) {
            utComp = new UsernameTokenComponent();
            Tab tabUT = addTab((UsernameTokenComponent) utComp, UsernameTokenComponent.CAPTION, null);
            tabUT.setClosable(true);
            currentlyDisplayedTabs.add(utComp);
        }
        utComp.setSoapScenario(currentScenario);
        setSelectedTab(utComp);
    }

    public void showSignatureTab() {
        if (!currentlyDisplayedTabs.contains(signComp)) {
            // Signature and encryption components come from their classes' static get() instead of
            // a constructor.
            signComp = SignatureComponent.get();
            Tab tabSign = addTab((SignatureComponent) signComp, SignatureComponent.CAPTION, null);
            tabSign.setClosable(true);
            currentlyDisplayedTabs.add(signComp);
        }
        signComp.setSoapScenario(currentScenario);
        setSelectedTab(signComp);
    }

    public void showEncryptionTab() {
        if (!currentlyDisplayedTabs.contains(encComp)) {
            encComp = EncryptionComponent.get();
            Tab tabEnc = addTab((EncryptionComponent) encComp, EncryptionComponent.CAPTION, null);
            tabEnc.setClosable(true);
            currentlyDisplayedTabs.add(encComp);
        }
        encComp.setSoapScenario(currentScenario);
        setSelectedTab(encComp);
    }

    public void showSAMLTab() {
        if (!currentlyDisplayedTabs.contains(samlComp)) {
            samlComp = new SAMLComponent();
            Tab tabSaml = addTab((SAMLComponent) samlComp, SAMLComponent.CAPTION, null);
            tabSaml.setClosable(true);
            currentlyDisplayedTabs.add(samlComp);
        }
        samlComp.setSoapScenario(currentScenario);
        setSelectedTab(samlComp);
    }

    public void showX509Tab() {
        if (!currentlyDisplayedTabs.contains(x509Comp)) {
            x509Comp = new X509TokenComponent();
            Tab tabX509 = addTab((X509TokenComponent) x509Comp, X509TokenComponent.CAPTION, null);
            tabX509.setClosable(true);
            currentlyDisplayedTabs.add(x509Comp);
        }
        x509Comp.setSoapScenario(currentScenario);
        setSelectedTab(x509Comp);
    }

    @Override
    public void onTabClose(TabSheet tabsheet, Component tabContent) {
        // Dropping the component from the set first removes its assertion from
        // getConfiguredAssertions. With a custom close handler set, the tab sheet does not remove
        // the tab on its own, so it is removed explicitly.
        currentlyDisplayedTabs.remove(tabContent);
        tabsheet.removeComponent(tabContent);
    }

    /**
     * The instanceof chain opens (or reuses) the matching tab before configuring it. Types
     * matching none of the branches are ignored, and a second assertion of the same kind
     * overwrites the first in the same tab.
     */
    public void configureAssertion(BaseSecurityAssertion assertion) {
        if (assertion instanceof UsernameTokenAssertion) {
            showUsernameTokenTab();
            utComp.configure(assertion);
        } else if (assertion instanceof EncryptionAssertion) {
            showEncryptionTab();
            encComp.configure(assertion);
        } else if (assertion instanceof SignatureAssertion) {
            showSignatureTab();
            signComp.configure(assertion);
        } else if (assertion instanceof TimestampAssertion) {
            showTimestampTab();
            tsComp.configure(assertion);
        } else if (assertion instanceof BinarySecurityTokenAssertion) {
            showX509Tab();
            x509Comp.configure(assertion);
        } else if (assertion instanceof SAMLAssertion) {
            showSAMLTab();
            samlComp.configure(assertion);
        }
    }

    /**
     * Removing all tabs and emptying the set together means the next show call builds new
     * components, even though the fields still hold the old ones.
     */
    public void clear() {
        removeAllComponents();
        currentlyDisplayedTabs.clear();
    }

}
