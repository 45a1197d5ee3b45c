/*
 * A block for one audience restriction: a button row with an add-audience link and a
 * delete-restriction link, followed by one AudienceField row per audience URI. The add link
 * appends a new field below the earlier ones and records it in audienceFields; each field's delete
 * icon removes it from the layout and the list. getAudienceURIs reads the fields' current text in
 * that order. The delete-restriction link calls deleteRestriction, which is empty here, so the
 * owner overrides it.
 */
package com.branevel.examine.ui.tools.saml1;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.ui.utils.LinkButton;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import java.util.ArrayList;
import java.util.List;

public class AudienceRestrictionComponent extends VerticalLayout
{
	// /////////////////////////////////////////////////////////////
	// constants
	// /////////////////////////////////////////////////////////////
	
	public static final String	ICON_ADD				= "/icons/add.gif";
	public static final String	ICON_DEL				= "/icons/delete.gif";
	public static final String	LBL_AUDIENCE			= I18nHelper.str("audience");
	public static final String	LBL_DEL_RESTRICTION		= I18nHelper.str("delete.restriction");
	public static final String	STYLE_AUDIENCE_RESTRICTION	= "saml11-audience-restriction";
	
	/**
	 * Keeps the same order as the field rows in the layout.
	 */
	private List<AudienceField> audienceFields;
	
	// /////////////////////////////////////////////////////////////
	// constructor
	// /////////////////////////////////////////////////////////////

	public AudienceRestrictionComponent()
	{
		initUI();
	}
	
	// /////////////////////////////////////////////////////////////
	// public methods
	// /////////////////////////////////////////////////////////////
	
	public List<String> getAudienceURIs()
	{
		List<String> uris = new ArrayList<String>();
		// the field list is only created once the first audience is added
		if(audienceFields != null)
		{
			for(AudienceField audienceField : audienceFields)
			{
				// No trimming or filtering, so blank fields still produce entries.
				uris.add(audienceField.getUri());
			}
		}
		return uris;
	}
	
	// /////////////////////////////////////////////////////////////
	// private methods
	// /////////////////////////////////////////////////////////////

	private void initUI()
	{
		addStyleName(STYLE_AUDIENCE_RESTRICTION);
		setSpacing(true);
		setWidth("75%");
		// The button row is added first, so every audience field later appears below it.
		addButtons();
	}

	private void addButtons()
	{
		HorizontalLayout hl = new HorizontalLayout();
		hl.setSpacing(true);
		
		LinkButton btnAud = new LinkButton(
			LBL_AUDIENCE,
			ICON_ADD,
			new Button.ClickListener()
			{
				public void buttonClick(Button.ClickEvent event)
				{
					addAudienceField();
				}
			});
		
		hl.addComponent(btnAud);
		
		LinkButton btnDel = new LinkButton(
			LBL_DEL_RESTRICTION,
			ICON_DEL,
			new Button.ClickListener()
			{
				public void buttonClick(Button.ClickEvent event)
				{
					deleteRestriction();
				}
			});
		hl.addComponent(btnDel);
		
		addComponent(hl);
	}
	
	// /////////////////////////////////////////////////////////////
	// handlers
	// /////////////////////////////////////////////////////////////
	
	protected void deleteRestriction()
	{
		// override me!
	}
	
	private void addAudienceField()
	{
		if(this.audienceFields == null)
		{
			this.audienceFields = new ArrayList<AudienceField>();
		}
		
		AudienceField field = new AudienceField();
		addComponent(field);
		audienceFields.add(field);
	}
	
	void deleteAudienceField(AudienceField field)
	{
		// The field is taken off the layout before the list check, so it disappears even when the
		// list no longer holds it.
		removeComponent(field);
		// A field not in the list, for example on a second delete of the same field, returns here
		// instead of reaching remove with index -1, which would throw.
		if(!audienceFields.contains(field)) return;

		audienceFields.remove(audienceFields.indexOf(field));
	}

	// /////////////////////////////////////////////////////////////
	// inner class: AudienceField
	// /////////////////////////////////////////////////////////////
	
	class AudienceField extends HorizontalLayout
	{
		/**
		 * Looked up per instance, so each field row resolves the label text when it is built.
		 */
		String			caption = I18nHelper.str("audience.uri");
		TextField		tfUri;
		Button			btnDel;
		
		AudienceField()
		{
			setSpacing(true);
			
			Label lbl = new Label(caption);
			lbl.setWidth("75px");
			addComponent(lbl);
			
			tfUri = new TextField();
			tfUri.setWidth("300px");
			addComponent(tfUri);
			
			btnDel = new LinkButton(
				"",
				ICON_DEL,
				new Button.ClickListener()
				{
					public void buttonClick(Button.ClickEvent event)
					{
						// AudienceField.this passes this row, not the anonymous listener.
						deleteAudienceField(AudienceField.this);
					}
				});
			
			addComponent(btnDel);
		}
		
		String getUri()
		{
			return (String)tfUri.getValue();
		}
	}
}
