/*
 * Builds a modal window in which the user uploads a keystore file, types its password and confirms
 * with OK to store it for the current user. The Upload component writes the file through a lazily
 * created FileReceiver. A FileUploadedEvent from the application event router then shows the file
 * name and moves focus to the password field. On OK, KeyStoreImportHandler looks for an existing
 * keystore of the same name; on a clash it asks for another name in an InputDialog, then loads the
 * file with the password and saves it through the KeyStoreManager bean. Cancel and ESC delete the
 * uploaded temporary file and close the window.
 */
package com.branevel.examine.ui.security.keystore;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.events.EventSubscriber;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.security.keystore.KeyStoreManager;
import com.branevel.examine.domain.security.keystore.KeyStoreUtil;
import com.branevel.examine.domain.security.keystore.UserKeyStore;
import com.branevel.examine.ui.utils.FileReceiver;
import com.branevel.examine.ui.utils.FileUploadHandler;
import com.branevel.examine.ui.utils.FileUploadedEvent;
import com.branevel.examine.ui.utils.dialogs.ErrorDialog;
import com.branevel.examine.ui.utils.dialogs.InputDialog;
import com.vaadin.data.Property;
import com.vaadin.event.Action;
import com.vaadin.event.ShortcutAction;
import com.vaadin.terminal.UserError;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.TextField;
import com.vaadin.ui.Upload;
import com.vaadin.ui.Window;

import java.io.File;
import java.security.KeyStore;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyStoreUploadDialog extends Window implements Action.Handler
{
  private Label lblTitle;
  private Upload upload;
  private FileReceiver receiver;
  private static final String DEFAULT_WIDTH = "450px";
  private static final String DEFAULT_HEIGHT = "250px";
  public static final String TITLE = I18nHelper.str("select.keystore.file.and.specify.password");
  /**
   * A new instance is built on every getActions call; handleAction matches by reference against
   * the instance stored last.
   */
  private ShortcutAction escAction;
  private TextField tfPwd;
  private Button btnOk;
  private Button btnCancel;
  private Label lblUploadStatus;
  private Label lblStatus;
  public static final Logger log = LoggerFactory.getLogger( KeyStoreUploadDialog.class );

  public KeyStoreUploadDialog(String caption)
  {
    super(caption);

    setWidth(DEFAULT_WIDTH);
    setHeight(DEFAULT_HEIGHT);

    ((AbstractOrderedLayout) getContent()).setSpacing(true);
    lblTitle = new Label(TITLE);
    addComponent(lblTitle);
    // Order matters: getUploadComponent creates lblUploadStatus and getPasswordComponent creates
    // tfPwd, and handleFileUploaded uses both, so they exist before the event subscription below.
    addComponent(getUploadComponent());
    addComponent(getPasswordComponent());
    addComponent(getButtons());
    addComponent(getStatusLabel());

    // Registers this window as action handler so the ESC shortcut from getActions reaches
    // handleAction.
    getWindow().addActionHandler(this);

    // The event router delivers FileUploadedEvent to the method annotated with EventSubscriber on
    // this instance.
    ExamineApp.get().getEventRouter().addSubscriber(this);

    center();
    setModal(true);
  }

  public Label getStatusLabel()
  {
    if (lblStatus == null)
    {
      lblStatus = new Label();
      lblStatus.setWidth("100%");
    }
    return lblStatus;
  }

  @EventSubscriber(value = FileUploadedEvent.class)
  public void handleFileUploaded(FileUploadedEvent evt)
  {
    // A null event is ignored; otherwise the uploaded file name is shown beside the browse button
    // and focus moves to the password field, where Enter then triggers OK.
    if (evt != null)
    {
      lblUploadStatus.setValue(I18nHelper.str("uploaded.file.01", evt.getFileName()));
      tfPwd.focus();
    }
  }

  private Component getButtons()
  {
    HorizontalLayout hlBtns = new HorizontalLayout();
    hlBtns.setSpacing(true);

    btnOk = new Button(I18nHelper.str("ok"));
    btnOk.setWidth("75px");
    btnOk.addStyleName("primary");
    btnOk.setClickShortcut(ShortcutAction.KeyCode.ENTER);
    btnOk.addListener(new KeyStoreImportHandler());
    hlBtns.addComponent(btnOk);

    btnCancel = new Button(I18nHelper.str("cancel"));
    btnCancel.setStyleName("link");
    btnCancel.addListener(new Button.ClickListener()
    {
      public void buttonClick(Button.ClickEvent event)
      {
        // Cancel discards the temporary upload before closing; deleteTmpFile skips a null or
        // missing file, so cancelling before any upload just closes.
        File uploadedFile = getFileUploadReceiver().getFile();
        deleteTmpFile(uploadedFile);

        closeWindow();
      }
    });
    hlBtns.addComponent(btnCancel);
    hlBtns.setComponentAlignment(btnCancel, Alignment.BOTTOM_CENTER);

    return hlBtns;
  }

  private Component getPasswordComponent()
  {
    HorizontalLayout hlPwd = new HorizontalLayout();
    hlPwd.setSpacing(true);
    hlPwd.addComponent(new Label(I18nHelper.str("password1")));

    tfPwd = new TextField();
    tfPwd.setSecret(true);
    tfPwd.setWidth("150px");

    CheckBox cbShowPwd = new CheckBox(I18nHelper.str("show.password"));
    cbShowPwd.setImmediate(true);
    cbShowPwd.addListener(new Property.ValueChangeListener()
    {
      @Override
      public void valueChange(Property.ValueChangeEvent event)
      {
        // The checkbox is immediate, so each toggle reaches the server at once: checked shows the
        // password in clear text, unchecked masks it again.
        Boolean isChecked = (Boolean) event.getProperty().getValue();
        if (isChecked)
        {
          tfPwd.setSecret(false);
        }
        else
        {
          tfPwd.setSecret(true);
        }
      }
    });

    hlPwd.addComponent(tfPwd);
    hlPwd.addComponent(cbShowPwd);

    return hlPwd;
  }

  private Component getUploadComponent()
  {
    HorizontalLayout hlUpload = new HorizontalLayout();
    hlUpload.setSpacing(true);

    hlUpload.addComponent(getUpload());

    lblUploadStatus = new Label();
    hlUpload.addComponent(lblUploadStatus);
    hlUpload.setExpandRatio(lblUploadStatus, 1.0f);

    return hlUpload;
  }

  public Label getTitleLabel()
  {
    return lblTitle;
  }

  public Upload getUpload()
  {
    if (upload == null)
    {
      // One FileReceiver both receives the bytes and reacts to success and failure; the casts
      // throw ClassCastException unless it implements both listener interfaces.
      FileReceiver receiver = getFileUploadReceiver();
      upload = new Upload(null, receiver);
      upload.addListener((Upload.SucceededListener) receiver);
      upload.addListener((Upload.FailedListener) receiver);
      // Immediate mode starts the upload as soon as a file is chosen, with no separate submit
      // button.
      upload.setImmediate(true);
      upload.setButtonCaption(I18nHelper.str("browse"));
    }
    return upload;
  }

  public FileReceiver getFileUploadReceiver()
  {
    // Created once and reused, so the import handler, Cancel and ESC all read the file and name
    // from the same receiver the upload wrote to.
    if (receiver == null)
    {
      receiver = new FileUploadHandler();
    }
    return receiver;
  }

  public TextField getPasswordField()
  {
    return tfPwd;
  }

  /**
   * Registers the ESC shortcut action for this window.
   */
  public Action[] getActions(Object target, Object sender)
  {
    escAction = new ShortcutAction(I18nHelper.str("esc"), ShortcutAction.KeyCode.ESCAPE, null);
    return new Action[]{escAction};
  }

  /**
   * Close the window if ESC pressed.
   */
  public void handleAction(Action action, Object sender, Object target)
  {
    if (action == escAction)
    {
      deleteTmpFile(getFileUploadReceiver().getFile());
      closeWindow();
    }
  }

  public void closeWindow()
  {
    close();
  }

  public String getPassword()
  {
    return (String) tfPwd.getValue();
  }

  public Button getBtnOk()
  {
    return btnOk;
  }

  public Button getBtnCancel()
  {
    return btnCancel;
  }

  private class KeyStoreImportHandler implements Button.ClickListener
  {

    public void buttonClick(Button.ClickEvent event)
    {
      // Clears the error left by an earlier failed attempt before trying again.
      getPasswordField().setComponentError(null);
      getStatusLabel().setValue("");
      checkIfKeystoreWithSameNameExists();
    }

    /**
     * Load the keystore with the entered password and persist it under the given name for the current user.
     */
    private void loadAndPersistKeystore(File file, String fileName)
    {
      // Only a successful save sets this flag, so on a wrong password or an exception the finally
      // block keeps the temporary file and the user can correct the input and press OK again.
      boolean isStored = false;
      String pwd = getPassword();
      try
      {
        // A null store is treated as a wrong password and shown on the field; an exception jumps
        // to the error dialog instead.
        KeyStore store = KeyStoreUtil.get().getKeyStore(file, pwd.toCharArray());
        if (store != null)
        {
          log.debug(I18nHelper.str("storing.uploaded.keystore.file.0", fileName));
          KeyStoreManager ksMgr = getKeyStoreManager();
          // fileName is either the uploaded name or the new name entered after a name clash.
          ksMgr.saveKeyStore(file, fileName, pwd, ExamineApp.get().getCurrentUser());
          ExamineApp.get().showTrayMessage(I18nHelper.str("uploaded.keystore.0.successfully", fileName));

          isStored = true;

          // Subclass hook; this method does not close the upload dialog itself.
          keystoreUploaded(fileName);
        }
        else
        {
          String err = I18nHelper.str("error.loading.keystore.please.check.the.store.password");
          getPasswordField().setComponentError(new UserError(err));
          getStatusLabel().setValue(err);
        }
      }
      catch (Exception e)
      {
        log.error(I18nHelper.str("error.saving.keystore"), e);
        ErrorDialog errDlg = new ErrorDialog(I18nHelper.str("error.occurred3"));
        errDlg.setMessage(I18nHelper.str("error.saving.keystore.information.please.try.again"));
        errDlg.setStackTraceDetails(e);
        ExamineApp.get().getMainWindow().addWindow(errDlg);
      }
      finally
      {
        if (isStored)
        {
          deleteTmpFile(file);
        }
      }
    }

    /**
     * get the key store manager.
     */
    private KeyStoreManager getKeyStoreManager()
    {
      return ConfigUtil.get().getBean(KeyStoreManager.class);
    }

    /**
     * Lookup if there is a keystore with the same name available. If YES then ask for the input of a new name.
     */
    private void checkIfKeystoreWithSameNameExists()
    {
      FileReceiver receiver = getFileUploadReceiver();
      final File file = receiver.getFile();
      final String fileName = receiver.getFileName();

      KeyStoreManager ksMgr = getKeyStoreManager();
      // A non-null result means the current user already has a keystore with this name.
      UserKeyStore uks = ksMgr.getUserKeyStore(ExamineApp.currentUser(), fileName);
      if (uks != null)
      {
        final InputDialog dlg = new InputDialog(I18nHelper.str("enter.new.keystore.name"));
        dlg.getDescriptionLabel().setCaption(I18nHelper.str("there.is.already.another.keystore.with.the.name.0", fileName));
        dlg.getInputLabel().setValue(I18nHelper.str("name2"));
        dlg.getOkButton().addListener(new Button.ClickListener()
        {
          public void buttonClick(Button.ClickEvent event)
          {
            // Shadows the outer fileName, so the typed name replaces the uploaded one for storing;
            // an empty name keeps the dialog open with an error on its field.
            String fileName = (String) dlg.getTextField().getValue();
            if (StringUtils.isNotEmpty(fileName))
            {
              dlg.getTextField().setComponentError(null);
              loadAndPersistKeystore(file, fileName);
              // Closes the input dialog after the attempt whether or not storing succeeded; load
              // errors appear on the upload dialog or in an ErrorDialog.
              dlg.closeDialog();
            }
            else
            {
              dlg.getTextField().setComponentError(new UserError(I18nHelper.str("please.enter.a.name")));
            }
          }
        });

        dlg.getCancelButton().addListener(new Button.ClickListener()
        {
          public void buttonClick(Button.ClickEvent event)
          {
            // Cancelling the rename leaves the upload and its temporary file in place, so OK can
            // be pressed again.
            dlg.closeDialog();
          }
        });
        
        ExamineApp.get().getMainWindow().addWindow(dlg);
      }
      else
      {
        loadAndPersistKeystore(file, fileName);
      }
    }
  }

  /**
   * Called when the keystore has been uploaded. By default does nothing. May be overridden.
   */
  protected void keystoreUploaded(String ksName)
  {
    // override me...
  }

  /**
   * A failed delete is only logged as a warning and never reported to the user.
   */
  private void deleteTmpFile(File uploadedFile)
  {
    if (uploadedFile != null && uploadedFile.exists())
    {

      boolean isDeleted = uploadedFile.delete();
      String path = uploadedFile.getAbsolutePath();
      if (!isDeleted)
      {
        log.warn(I18nHelper.str("could.not.delete.uploaded.keystore.file.0", path));
      }
      else
      {
        log.debug(I18nHelper.str("deleted.tmp.keystore.file.0",path));
      }
    }
  }
}
