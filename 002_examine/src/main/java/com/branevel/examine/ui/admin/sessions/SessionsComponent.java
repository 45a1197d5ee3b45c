/*
 * Admin panel listing current user sessions, with a header, a row holding a refresh link, and a
 * SessionsTable beneath. Construction only builds the layout. Rows appear once loadSessions()
 * runs, either from the refresh link or from a caller, and it delegates to the table.
 */
package com.branevel.examine.ui.admin.sessions;

import static com.branevel.examine.domain.i18n.I18nHelper.str;

import com.branevel.examine.ui.utils.LinkButton;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.VerticalLayout;

public class SessionsComponent extends VerticalLayout {
	
	public static final String LBL_SESSIONS_TITLE = str("current.user.sessions.information");
	
	SessionsTable table;

	public static final String ICON_RELOAD = "/icons/refresh.gif";
	
	public SessionsComponent() {
		init();
	}
	
	private void init() {

        this.setSpacing(true);
        this.setMargin(true);
        
        Label lblHdr = new Label(LBL_SESSIONS_TITLE);

		lblHdr.addStyleName("header-caption");
        this.addComponent(lblHdr);
        
        addButtons();
        addSessionsTable();
	}
	
	private void addButtons() {

		HorizontalLayout hl = new HorizontalLayout();
		
		hl.setSpacing(true);
		
		hl.addComponent(new LinkButton(str("refresh"), ICON_RELOAD, new Button.ClickListener() {
			@Override
			public void buttonClick(Button.ClickEvent event) {
				loadSessions();
			}
		}));
		
		this.addComponent(hl);
		
	}
	
	private void addSessionsTable() {
		// Creates the table only if none exists yet; after construction the field is set, so
		// loadSessions can rely on it.
		if (table == null)
			table = new SessionsTable();
		this.addComponent(table);
	}

	public void loadSessions() {
		table.loadSessions();
	}
	
}
