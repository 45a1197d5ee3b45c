/*
 * Builds a full-width header row with a heading label and expand and collapse buttons. The buttons
 * call the hooks doExpandAll and doCollapseAll, which do nothing here, so a caller subclasses the
 * header and overrides them to act on its own content.
 */
package com.branevel.examine.ui.tests.schedule.soap;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.ui.utils.CollapseButton;
import com.branevel.examine.ui.utils.ExpandButton;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;

public class SoapTestScheduleResultsHeader extends HorizontalLayout {

	public static final String ICON_SEP = "/icons/separator.gif";

	public SoapTestScheduleResultsHeader() {
		initUI();
	}

	private void initUI() {
		setWidth("100%");
		Label lblHeading = new Label(I18nHelper.str("b.results.b"), Label.CONTENT_XHTML);
		addComponent(lblHeading);
		setExpandRatio(lblHeading, 1.0F);

		addComponent(new ExpandButton() {
			@Override
			protected void expand() {
				doExpandAll();
			}

		});
		addComponent(new CollapseButton() {
			@Override
			protected void collapse() {
				doCollapseAll();
			}
		});
	}

	protected void doExpandAll() {
		// override to implement
	}

	protected void doCollapseAll() {
		// override to implement
	}

}
