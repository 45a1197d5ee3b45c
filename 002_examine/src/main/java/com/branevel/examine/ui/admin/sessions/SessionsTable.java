/*
 * Table of user sessions backed by a bean container of SessionInfo objects fetched from the
 * SessionsManager bean. Its columns are the SessionInfo fields carrying a Name annotation, each
 * headed by that annotation's value. Rows are styled by session status, and a generated action
 * column holds a delete link for each row. Deleting asks for confirmation, expires the session
 * through the manager and then reloads the full list from the manager.
 */
package com.branevel.examine.ui.admin.sessions;

import static com.branevel.examine.domain.i18n.I18nHelper.str;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.users.session.Name;
import com.branevel.examine.domain.users.session.SessionInfo;
import com.branevel.examine.domain.users.session.SessionsManager;
import com.branevel.examine.ui.utils.LinkButton;
import com.vaadin.data.Item;
import com.vaadin.data.Property;
import com.vaadin.data.util.BeanItemContainer;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.Table;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.vaadin.dialogs.ConfirmDialog;

public class SessionsTable extends Table {

	public static final String COL_ACTION = str("action");
	
	SessionsDataContainer container = new SessionsDataContainer();
	
	public static final String STYLE_ACTIVE = "session-active";
	public static final String STYLE_EXPIRED = "session-expired";

	public static final String ICON_DEL = "/icons/delete.gif";
	
    public SessionsTable() {
    	init();
    }
    
    private void init() {
    	
        setWidth("60%");
        setPageLength(10);
        setImmediate(true);
        setStyleName("borderless");
            
        setContainerDataSource(container);
        
        // Keys and values come from the same unchanged map, so each header lines up with its
        // field. Column order follows the HashMap, not the order in which the fields are declared.
        Map<String, String> props = getPropertyNames();
        setVisibleColumns(props.keySet().toArray(new String[props.keySet().size()]));
        setColumnHeaders(props.values().toArray(new String[props.values().size()]));

        setCellStyleGenerator(new CellStyleGenerator() {
            public String getStyle(Object itemId, Object propertyId) {
                
            	String style = null;
                
        		// A status of ACTIVE gives the active style, and any other value, null included,
        		// gives the expired style. A bean without a status property gets no style.
        		Item item = getItem(itemId);
            	Property propStatus = item.getItemProperty("status");
            
            	if (propStatus != null) {
            		
            		SessionInfo.Status status = (SessionInfo.Status) propStatus.getValue();
            		if (status == SessionInfo.Status.ACTIVE)
            			style = STYLE_ACTIVE;
                    else
                    	style = STYLE_EXPIRED;
            		
            	}
            	
            	return style;
            }
        });
     
		addGeneratedColumn(COL_ACTION, new ColumnGenerator() {
			@Override
			public Component generateCell(Table source, final Object itemId, Object columnId) {
	
				LinkButton delBtn = new LinkButton("", ICON_DEL, new Button.ClickListener() {
					@Override
					public void buttonClick(Button.ClickEvent event) {
						
						// In a bean container the item id is the bean itself, which is what lets
						// the id be cast to SessionInfo here.
						if (itemId instanceof SessionInfo) {
					    	
					    	ConfirmDialog.show(ExamineApp.get().getMainWindow(), str("remove.session"), new ConfirmDialog.Listener() {
								@Override
						    	public void onClose(ConfirmDialog dlg) {
						    		if (dlg.isConfirmed()) {
										expireSession((SessionInfo)itemId);
						    		}
						    	}
					    	});
					    	
					    }
					}
				});
	
				return delBtn;
			}
	    });
        
    }

	private void expireSession(SessionInfo info) {
		// Reloads from the manager rather than removing the one row, so the table shows whatever
		// the manager reports after the expiry.
		removeSession(info);
		loadSessions();
		ExamineApp.get().showTrayMessage(str("removed.session.0", info.getSessionId()));
	}
    
	private Map<String, String> getPropertyNames() {
		 
		 Map<String, String> nameToDesc = new HashMap<String, String>();
		 
		 // Only fields declared directly on SessionInfo are scanned; inherited fields never become
		 // columns.
		 Field[] declFields = SessionInfo.class.getDeclaredFields();
		 
		 for (Field field : declFields) {
			 
			 String desc = "";
			 
			 Name aname = field.getAnnotation(Name.class);
			 if (aname != null) {
				 desc = aname.value();
				 nameToDesc.put(field.getName(), desc);
			 }
				 
		 }
		 
		 return nameToDesc;
	}
	
	public void loadSessions() {
		
		Collection<SessionInfo> sessions = getSessionsManager().getSessionsInfo();
		container.populate(sessions);
	}
	
	private void removeSession(SessionInfo info) {
		getSessionsManager().expireSession(info);
	}
	
	private SessionsManager getSessionsManager() {
		return ConfigUtil.get().getBean(SessionsManager.class);
	}
	
	class SessionsDataContainer extends BeanItemContainer<SessionInfo> {
	    
		public SessionsDataContainer() throws IllegalArgumentException {
	        super(SessionInfo.class);
	    }
	
	    public void populate(Collection<SessionInfo> infos) {
	        
	    	// Replaces all rows on each call, and a null collection leaves the table empty.
	    	removeAllItems();
	    	
	    	if (infos != null) {
	    	
		    	for (SessionInfo info : infos) {
		            addBean(info);
		        }
	        }
	    }
	    
	}
	
}
