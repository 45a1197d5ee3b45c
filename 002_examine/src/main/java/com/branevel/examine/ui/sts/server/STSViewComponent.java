/*
 * Builds the STS configuration screen: a header with the title, a Save button and a Close link,
 * above an STSConfigTabs that takes most of the height. The tabs are created and loaded from the
 * stored configuration during construction. Save hands the tab contents to STSConfigTabs.save, and
 * Close fires a DisplayInitialViewEvent without saving.
 */
package com.branevel.examine.ui.sts.server;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.ui.common.events.DisplayInitialViewEvent;
import com.branevel.examine.ui.utils.LinkButton;
import com.branevel.examine.ui.utils.ResourceUtils;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.VerticalLayout;

public class STSViewComponent extends VerticalLayout {
	String title = I18nHelper.str("b.configure.the.sts.to.issue.saml.tokens.b");
	private STSConfigTabs configTabs;
	private HorizontalLayout hlButtons;

	public STSViewComponent() {
		initUI();
	}

	private void initUI() {
		setSizeFull();
		setSpacing(true);
		setupHeader();
		addComponent(getTabsComponent());
		// The lazy getter returns the instance just added, so the expand ratio applies to the
		// component in the layout; a fresh instance here would not be a child.
		setExpandRatio(getTabsComponent(), 0.9f);
	}

	private void setupHeader() {
		HorizontalLayout hlHeader = new HorizontalLayout();
		hlHeader.setSpacing(true);
		hlHeader.setMargin(true, false, false, false);
		hlHeader.setWidth("85%");
		Label lblTitle = new Label(title, Label.CONTENT_XHTML);
		hlHeader.addComponent(lblTitle);
		hlHeader.setExpandRatio(lblTitle, 1.0f);
		hlHeader.addComponent(getButtonsComponent());
		// The second call returns the cached button row, so the alignment targets the component
		// already added.
		hlHeader.setComponentAlignment(getButtonsComponent(), Alignment.MIDDLE_CENTER);
		addComponent(hlHeader);
	}

	private Component getButtonsComponent() {
		if (hlButtons == null) {
			hlButtons = new HorizontalLayout();
			setupButtons();
		}
		return hlButtons;
	}

	private void setupButtons() {
		hlButtons.setSpacing(true);
		Button btnSave = new Button(I18nHelper.str("save"), new Button.ClickListener() {
			public void buttonClick(Button.ClickEvent event) {
				saveSettings();
			}
		});
		btnSave.setIcon(ResourceUtils.getIcon("/icons/save.gif"));
		btnSave.setWidth("100px");
		LinkButton btnCancel = new LinkButton(I18nHelper.str("close"), new Button.ClickListener() {
			public void buttonClick(Button.ClickEvent event) {
				// Leaves the view through the application's event router; unsaved tab edits are
				// not written.
				ExamineApp.get().getEventRouter().fire(new DisplayInitialViewEvent());
			}
		});

		hlButtons.addComponent(btnSave);
		hlButtons.addComponent(btnCancel);
		hlButtons.setComponentAlignment(btnCancel, Alignment.MIDDLE_CENTER);

	}

	private void saveSettings() {
		// configTabs is always set by initUI before any button can be clicked.
		configTabs.save();
	}

	private Component getTabsComponent() {
		if (configTabs == null) {
			configTabs = new STSConfigTabs();
			// Loaded only on first creation, so the configuration is fetched once per view.
			configTabs.load();
		}
		return configTabs;
	}
}
