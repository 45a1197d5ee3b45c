/*
 * Keeps one closable tab per security assertion kind (timestamp, username token, signature,
 * encryption, X.509 token, SAML) and converts between those tabs and a collection of assertion
 * objects. loadAssertions clears everything and, for each assertion, opens or reuses the tab of
 * its kind and passes the assertion to that component's configure method. getAssertions reads one
 * assertion back from each open tab. The set currentlyDisplayedTabs records which components are
 * open, and the open, close and clear paths keep it in step with the TabSheet's own contents.
 */
package com.branevel.examine.ui.security.config;

import com.branevel.examine.domain.soap.security.assertions.BaseSecurityAssertion;
import com.branevel.examine.domain.soap.security.assertions.BinarySecurityTokenAssertion;
import com.branevel.examine.domain.soap.security.assertions.EncryptionAssertion;
import com.branevel.examine.domain.soap.security.assertions.SAMLAssertion;
import com.branevel.examine.domain.soap.security.assertions.SignatureAssertion;
import com.branevel.examine.domain.soap.security.assertions.TimestampAssertion;
import com.branevel.examine.domain.soap.security.assertions.UsernameTokenAssertion;
import com.branevel.examine.ui.projects.soap.scenario.security.asserts.EncryptionComponent;
import com.branevel.examine.ui.projects.soap.scenario.security.asserts.ISecurityComponent;
import com.branevel.examine.ui.projects.soap.scenario.security.asserts.SAMLComponent;
import com.branevel.examine.ui.projects.soap.scenario.security.asserts.SignatureComponent;
import com.branevel.examine.ui.projects.soap.scenario.security.asserts.TimestampComponent;
import com.branevel.examine.ui.projects.soap.scenario.security.asserts.UsernameTokenComponent;
import com.branevel.examine.ui.projects.soap.scenario.security.asserts.X509TokenComponent;
import com.vaadin.ui.Component;
import com.vaadin.ui.TabSheet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class SecurityConfigsAssertionsTab extends TabSheet implements TabSheet.CloseHandler {
	
	private Tab tabTimestamp;
	private Tab tabUT;
	private Tab tabSign;
	private Tab tabEnc;
	private Tab tabX509;
	private Tab tabSaml;
	
	/**
	 * Holds the component last created for each kind. It stays set after its tab is closed, so the
	 * show methods test membership in currentlyDisplayedTabs rather than null.
	 */
	private ISecurityComponent tsComp;
	private ISecurityComponent utComp;
	private ISecurityComponent signComp;
	private ISecurityComponent encComp;
	private ISecurityComponent x509Comp;
	private ISecurityComponent samlComp;
	

	/**
	 * Insertion-ordered, so getAssertions returns assertions in the order their tabs were first
	 * opened.
	 */
	private Set<ISecurityComponent> currentlyDisplayedTabs = new LinkedHashSet<ISecurityComponent>(8);



	public SecurityConfigsAssertionsTab() {
		initUI();
	}

	private void initUI() {
		setWidth("100%");
		// Registering this class as close handler makes closing a tab run onTabClose instead of
		// Vaadin's default removal.
		setCloseHandler(this);
		setStyleName("minimal");
	}

	@Override
	public void onTabClose(TabSheet tabsheet, Component tabContent) {
		if (tabContent instanceof ISecurityComponent) {
			// Both steps are needed. Dropping only the component would leave getAssertions reading
			// a closed tab, and the next show call would skip re-adding it.
			currentlyDisplayedTabs.remove(tabContent);
			removeComponent(tabContent);
		}
	}

	public void clearTabs() {
		currentlyDisplayedTabs.clear();
		removeAllComponents();
	}
	
	public void showTimestampTab() {
		// On the first call tsComp is still unset and contains(null) is false, so a component is
		// created. After a close, the old reference is no longer in the set, so a fresh component
		// replaces it and the old settings are not carried over.
		if (!currentlyDisplayedTabs.contains(tsComp)) {
			tsComp = new TimestampComponent();
			tabTimestamp = addTab(tsComp);
			tabTimestamp.setCaption(TimestampComponent.CAPTION);
			tabTimestamp.setClosable(true);
			currentlyDisplayedTabs.add(tsComp);
		}
		// Runs in both branches, so asking for a kind that is already open just brings its tab to
		// the front.
		setSelectedTab(tsComp);
	}
	
	public void showUsernameTokenTab() {
		if (!currentlyDisplayedTabs.contains(utComp)) {
			utComp = new UsernameTokenComponent();
			tabUT = addTab(utComp);
			tabUT.setCaption(UsernameTokenComponent.CAPTION);
			tabUT.setClosable(true);
			currentlyDisplayedTabs.add(utComp);
		}
		setSelectedTab(utComp);
	}
	
	public void showSignatureTab() {
		if (!currentlyDisplayedTabs.contains(signComp)) {
			// Obtained through get() rather than a constructor, unlike the timestamp and username
			// token components.
			signComp = SignatureComponent.get();
			tabSign = addTab(signComp);
			tabSign.setCaption(SignatureComponent.CAPTION);
			tabSign.setClosable(true);
			currentlyDisplayedTabs.add(signComp);
		}
		setSelectedTab(signComp);
	}
	
	public void showEncryptionTab() {
		if (!currentlyDisplayedTabs.contains(encComp)) {
			encComp = EncryptionComponent.get();
			tabEnc = addTab(encComp);
			tabEnc.setCaption(EncryptionComponent.CAPTION);
			tabEnc.setClosable(true);
			currentlyDisplayedTabs.add(encComp);
		}
		setSelectedTab(encComp);
	}
	
	/**
	 * Private, like showX509Tab, so these two kinds are opened only by loadAssertions.
	 */
	private void showSAMLTab() {
		if (!currentlyDisplayedTabs.contains(samlComp)) {
			samlComp = new SAMLComponent();
			tabSaml = addTab(samlComp);
			tabSaml.setCaption(SAMLComponent.CAPTION);
			tabSaml.setClosable(true);
			currentlyDisplayedTabs.add(samlComp);
		}
		setSelectedTab(samlComp);
	}
	
	private void showX509Tab() {
		if (!currentlyDisplayedTabs.contains(x509Comp)) {
			x509Comp = new X509TokenComponent();
			tabX509 = addTab(x509Comp);
			tabX509.setCaption(X509TokenComponent.CAPTION);
			tabX509.setClosable(true);
			currentlyDisplayedTabs.add(x509Comp);
		}
		setSelectedTab(x509Comp);
	}

	public Collection<BaseSecurityAssertion> getAssertions() {
		Collection<BaseSecurityAssertion> asserts = new ArrayList<>();
		for (ISecurityComponent tab : currentlyDisplayedTabs) {
			// The cast assumes each component's getAssertion returns a BaseSecurityAssertion. The
			// result has one entry per open tab.
			asserts.add((BaseSecurityAssertion) tab.getAssertion());
		}
		return asserts;
	}

	public void loadAssertions(Collection<BaseSecurityAssertion> assertions) {
		// Starting from an empty sheet means tabs left from a previous config never mix with the
		// loaded ones.
		currentlyDisplayedTabs.clear();
		removeAllComponents();
		if ((assertions != null) && !assertions.isEmpty()) {
			for (BaseSecurityAssertion assertion : assertions) {
				// The checks run in this order, so a class matching several branches goes to the
				// first. Each branch opens or reuses the tab before calling configure. With two
				// UsernameTokenAssertions, the second configures the same component again, and the
				// tab ends up showing the last one. Assertions of any other class get no tab.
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
					// BinarySecurityTokenAssertion maps to the X.509 token tab.
					showX509Tab();
					x509Comp.configure(assertion);
				} else if (assertion instanceof SAMLAssertion) {
					showSAMLTab();
					samlComp.configure(assertion);
				}
			}
		}
	}

}
