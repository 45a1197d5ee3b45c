/*
 * Edits the token type URI of an STSClientConfig through a free text field plus a dialog listing
 * every TokenTypes constant. A choice confirmed in the dialog is kept in tokenType and also copied
 * into the field, and update prefers that constant's URI over the field text. load and the clear
 * link both reset tokenType to null, so the field becomes the only source again. The dialog is an
 * anonymous subclass whose handleOk writes back into this component.
 */
package com.branevel.examine.ui.tools.stsclient.main;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.soap.security.sts.client.STSClientConfig;
import com.branevel.examine.domain.soap.security.sts.client.TokenTypes;
import com.branevel.examine.ui.utils.LinkButton;
import com.branevel.examine.ui.utils.OkCancelButtons;
import com.branevel.examine.ui.utils.dialogs.BaseDialog;
import com.vaadin.data.Item;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.OptionGroup;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import java.util.Iterator;

public class TokenTypeComponent extends HorizontalLayout
{
	public static final String TOKEN_TYPE = I18nHelper.str("token.type");
	public static final String PRE_DEFINED_TOKEN_TYPES = I18nHelper.str("pre.defined.token.types");
	public static final String TOKEN_TYPES = I18nHelper.str("token.types");
        public static final String LBL_OPTIONS = I18nHelper.str("options");
        public static final String LBL_CLEAR = I18nHelper.str("clear");
	
	private TextField tfToken;
	/**
	 * Last constant confirmed in the dialog, or null when the text field alone decides the value;
	 * while it is non-null, update uses its URI rather than the field text.
	 */
	TokenTypes tokenType;
	
	public TokenTypeComponent() {
		initUI();
		alignComponents();	
	}
	
	private void alignComponents() {
		// Runs after initUI, so it centres the label, the text field and both link buttons.
		Iterator<Component> iter = getComponentIterator();
		while (iter.hasNext()) {
			Component c = iter.next();
			setComponentAlignment(c, Alignment.MIDDLE_CENTER);
		}
	}
	
	/**
	 * Fills the text field and resets any earlier dialog choice in tokenType.
	 */
	public void load(STSClientConfig cfg) {
		String type = cfg.getTokenType();
		// A null token type shows as an empty field, and because tokenType is reset here, a later
		// update writes "" rather than null.
		tfToken.setValue((type != null ? type : ""));
		tokenType = null;
	}
	
	public void update(STSClientConfig cfg) {
		cfg.setTokenType(tokenType != null ? tokenType.getUri() : (String) tfToken.getValue());
	}

	private void initUI() {
                setSpacing(true);
                setWidth("100%");
                setMargin(true, false, false, false);
                Label lbl = new Label(TOKEN_TYPE);
                lbl.setWidth("80px");
                addComponent(lbl);
                tfToken = new TextField();
		tfToken.setWidth("100%");
		addComponent(tfToken);
                // Ratio 1 gives the text field all width not taken by the 80px label and the two
                // links.
                setExpandRatio(tfToken, 1);
                addComponent(new LinkButton(LBL_OPTIONS, new Button.ClickListener() {
                        public void buttonClick(Button.ClickEvent event) {
				showTokenSelectionDialog();
                        }
                }));
                addComponent(new LinkButton(LBL_CLEAR, new Button.ClickListener() {
                        public void buttonClick(Button.ClickEvent event) {
				tfToken.setValue("");
				tokenType = null;
                        }
                }));
	}
	
	private void showTokenSelectionDialog() {
		// handleOk runs only when OK is pressed; OK with nothing selected sets tokenType to null
		// but leaves the field text, so update then falls back to that text.
		TokenTypesDialog dlg = new TokenTypesDialog() {
			@Override
			protected void handleOk() {
				tokenType = getSelectedType();
				if (tokenType != null) {
					tfToken.setValue(tokenType.getUri());
				}
			}
		};
		// Adding the dialog to the application's main window is what shows it; nothing else holds
		// a reference to it.
		ExamineApp.get().getMainWindow().addWindow(dlg);
	}
	
	class TokenTypesDialog extends BaseDialog
	{
		public static final String PROP_VAL = "val";
		private OptionGroup optTokens;
		
		TokenTypesDialog() {
			super(PRE_DEFINED_TOKEN_TYPES);
			init();
		}
		
		private void init() {
			setWidth("650px");
			setHeight("375px");
			center();
			VerticalLayout vl = new VerticalLayout();
			vl.setSizeFull();
			vl.setSpacing(true);
			vl.setMargin(true);
			optTokens = new OptionGroup(TOKEN_TYPES);
			// Captions come from the PROP_VAL property, which populateOptions fills with each
			// constant's URI, while the constant itself is the item id that getSelectedType casts
			// back.
			optTokens.addContainerProperty(PROP_VAL, String.class, null);
			optTokens.setItemCaptionPropertyId(PROP_VAL);
			vl.addComponent(optTokens);
			populateOptions();
			vl.addComponent(new OkCancelButtons() {
				@Override
				protected void ok() {
					// The overridable hook reads the selection first, then the dialog closes;
					// cancel closes without calling it.
					TokenTypesDialog.this.handleOk();
					TokenTypesDialog.this.close();
				}
				@Override
				protected void cancel() {
					TokenTypesDialog.this.close();
				}
			});
			setContent(vl);
		}
		
		/**
		 * Empty hook, overridden by the caller to receive the confirmed choice.
		 */
		protected void handleOk() {
			
		}
		
		TokenTypes getSelectedType() {
			return (TokenTypes) optTokens.getValue();
		}
		
		private void populateOptions() {
			TokenTypes[] types = TokenTypes.values();
			for (TokenTypes type : types) {
				Item item = optTokens.addItem(type);
				item.getItemProperty(PROP_VAL).setValue(type.getUri());
			}
		}
	}
}
