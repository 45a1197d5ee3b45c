/*
 * Loads a schema file's text into a CodeMirror editor and lets the user write edits back to that
 * file or reload it from disk. displaySchema sets or clears currentSchemaFile. handleUndo reloads
 * through displaySchema, and handleSave asks for confirmation before saveContentsBackToFile writes
 * the editor text. A read failure replaces the editor text with a message, and a write failure
 * shows an application error.
 */
package com.branevel.examine.ui.tools.xsd;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.ui.utils.LinkButton;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.VerticalLayout;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;

import org.apache.commons.io.FileUtils;
import org.vaadin.codemirror.CodeMirror;
import org.vaadin.codemirror.client.ui.CodeStyle;
import org.vaadin.dialogs.ConfirmDialog;

/**
 * Editor for one schema file with Save and Revert buttons. Both buttons act on currentSchemaFile,
 * the last file that displaySchema loaded successfully.
 */
public class XsdViewerComponent extends VerticalLayout
{
	public static final String ICON_SAVE = "/icons/save.gif";
	public static final String ICON_REVERT = "/icons/undo.png";

	/**
	 * Created by getTextArea. initUI must call getTextArea before setExpandRatio, which needs this
	 * field set.
	 */
	CodeMirror tfXsd;
	
	File currentSchemaFile;
	
	public XsdViewerComponent()
	{
		initUI();
	}
    
	private void initUI()
	{
		setSizeFull();
		
		addComponent(getEditButtons());

		addComponent(getTextArea());
		
		// tfXsd was assigned by getTextArea on the line above. Swapping these two steps would pass
		// null.
		setExpandRatio(tfXsd, 1f);
	}
	
	public void displaySchema(File schemaFile)
	{
		if (schemaFile != null && schemaFile.exists())
		{
			// This is cleared again if the file cannot be read. A null or missing file also
			// clears it, so Save never writes an error message to a file.
			currentSchemaFile = schemaFile;
			
			String xs;
			try
			{
				xs = FileUtils.readFileToString(schemaFile);
				tfXsd.setValue(xs);
			}
			catch (IOException e)
			{
				currentSchemaFile = null;
				tfXsd.setValue(MessageFormat.format(I18nHelper.str("error.occurred.when.loading.schema.contents.n.details.0"), e.getMessage()));
			}
		}
		else
		{
			currentSchemaFile = null;
			// For a null file the message gets an empty name; for a missing file it gets that
			// file's name.
			tfXsd.setValue(MessageFormat.format(I18nHelper.str("error.loading.schema.contents.from.file.0"), (schemaFile != null ? schemaFile.getName() : "")));
		}
	}
	
	private HorizontalLayout getEditButtons()
	{
		HorizontalLayout hl = new HorizontalLayout();
		hl.setHeight("25px");
		hl.setSpacing(true);
		
		// Save button
		LinkButton btnSave = new LinkButton(I18nHelper.str("save"), ICON_SAVE, new Button.ClickListener()
		{
			public void buttonClick(Button.ClickEvent event)
			{
				handleSave();
			}
		});
		hl.addComponent(btnSave);
		
		// Undo button
		LinkButton btnUndo = new LinkButton(I18nHelper.str("revert"), ICON_REVERT, new Button.ClickListener()
		{
			public void buttonClick(Button.ClickEvent event)
			{
				handleUndo();
			}
		});
		hl.addComponent(btnUndo);
		
		return hl;
	}

	/**
	 * Any unsaved edits are discarded. With no current file, this reaches displaySchema's else
	 * branch and shows the loading error instead of schema text.
	 */
	private void handleUndo()
	{
		tfXsd.setValue("");
		
		displaySchema(currentSchemaFile);
	}
	
	private void handleSave()
	{
		String promptMsg = I18nHelper.str("save.updated.schema.contents.once.saved.previous.contents.cannot.be.reverted");
		
		// The dialog does not block. The write happens later in onClose, and only if the user
		// confirms.
		ConfirmDialog.show(ExamineApp.get().getMainWindow(), promptMsg, new ConfirmDialog.Listener()
		{
			public void onClose(ConfirmDialog dlg)
			{
				if (dlg.isConfirmed())
				{
					saveContentsBackToFile();
				}
			}
		});
	}
	
	private void saveContentsBackToFile()
	{
		// Nothing is written when no file is loaded, which is the case before any load or after a
		// failed one.
		if (currentSchemaFile == null)
		{
			return;
		}
		// The whole file is replaced with the editor value, cast to String.
		String contents = (String) tfXsd.getValue();

		try
        {
			FileUtils.writeStringToFile(currentSchemaFile, contents);
        }
        catch (IOException e)
        {
        	// After a write failure the editor keeps its text and currentSchemaFile is unchanged,
        	// so Save can be tried again.
        	ExamineApp.get().showError(I18nHelper.str("save.error"), 
        			MessageFormat.format(I18nHelper.str("error.occurred.when.saving.updated.schema.contents.to.disk.0"), e.getMessage()));
        }
	}
	
	/**
	 * Lazy, so initUI and clearText share one editor.
	 */
	private CodeMirror getTextArea()
	{
		if (tfXsd == null)
		{
			tfXsd = new CodeMirror(I18nHelper.str("xml.schema"), CodeStyle.XML);
			tfXsd.setSizeFull();
		}
		return tfXsd;
	}

	/**
	 * Clears only the text. currentSchemaFile is kept, so Revert still reloads the last file.
	 */
	public void clearText()
	{
		getTextArea().setValue("");
	}
}
