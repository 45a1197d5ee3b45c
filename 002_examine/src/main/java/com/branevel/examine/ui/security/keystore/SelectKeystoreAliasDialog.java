/*
 * Shows a modal dialog with a header (title plus expand-all and collapse-all buttons), a tree of
 * the current user's keystores and OK/Cancel buttons. Tree clicks pass through itemClick to
 * handleClickedItem, which enables or disables OK by the type of the clicked node. On OK, handleOk
 * reads the selected node, takes the keystore data from its parent node and fires a
 * KeyAliasSelectedEvent through the application event router. Subclasses change behaviour by
 * overriding handleClickedItem, selectPrivateKey, canceled or doFireEvent.
 */
package com.branevel.examine.ui.security.keystore;

import com.branevel.examine.ExamineApp;
import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.security.keystore.KeyStoreInfo;
import com.branevel.examine.domain.security.keystore.KeyStoreManager;
import com.branevel.examine.domain.security.keystore.UserKeyStore;
import com.branevel.examine.ui.projects.soap.scenario.security.asserts.events.KeyAliasSelectedEvent;
import com.branevel.examine.ui.utils.CollapseButton;
import com.branevel.examine.ui.utils.ExpandButton;
import com.branevel.examine.ui.utils.OkCancelButtons;
import com.branevel.examine.ui.utils.dialogs.BaseDialog;
import com.branevel.examine.ui.utils.tree.TreeItem;
import com.branevel.examine.ui.utils.tree.TreeUtils;
import com.vaadin.data.Item;
import com.vaadin.data.Property;
import com.vaadin.event.ItemClickEvent;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Panel;
import com.vaadin.ui.VerticalLayout;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dialog for selecting a keystore alias.
 */
public class SelectKeystoreAliasDialog extends BaseDialog implements ItemClickEvent.ItemClickListener
{
  public static final String CAPTION = I18nHelper.str("keystore.alias");
  public static final String STYLE_KS_DLG_TITLE = "keystore-dialog-title";
  protected KeyStoreTree ksTree;
  private static final Logger log = LoggerFactory.getLogger( SelectKeystoreAliasDialog.class );
  private OkCancelButtons btnOkCancel;

  public SelectKeystoreAliasDialog()
  {
    // initUI runs inside this constructor, so a subclass overriding initUI or its setup methods
    // runs before its own field initializers.
    super(CAPTION);
    initUI();
    setWidth("300px");
    setHeight("450px");
    center();
    setModal(true);
  }

  protected void initUI()
  {
    VerticalLayout vlMain = new VerticalLayout();
    vlMain.setSizeFull();
    vlMain.setSpacing(true);
    vlMain.setMargin(true);

    // The tree is built before the buttons, so btnOkCancel, which setOkStatus uses, exists only
    // after setupButtons; item clicks arrive after construction.
    setupHeader(vlMain);
    setupTree(vlMain);
    setupButtons(vlMain);

    setContent(vlMain);
  }

  protected void setupHeader(VerticalLayout vlMain)
  {
    HorizontalLayout hl = new HorizontalLayout();
    hl.setSpacing(true);
    hl.setWidth("100%");

    Label lblTitle = new Label(I18nHelper.str("available.keystores"));
    lblTitle.addStyleName(STYLE_KS_DLG_TITLE);
    hl.addComponent(lblTitle);

    hl.addComponent(new ExpandButton()
    {
      @Override
      protected void expand()
      {
        // Reads the ksTree field at click time, so expanding works even though the tree is created
        // after this header.
        TreeUtils.expandAll(ksTree);
      }
    });

    hl.addComponent(new CollapseButton()
    {
      @Override
      protected void collapse()
      {
        TreeUtils.collapseAll(ksTree);
      }
    });

    hl.setExpandRatio(lblTitle, 1.0f);

    vlMain.addComponent(hl);
  }

  protected void setupTree(VerticalLayout vlMain)
  {
    VerticalLayout vlPanelContent = new VerticalLayout();
    vlPanelContent.setSpacing(true);
    Panel container = new Panel(vlPanelContent);
    container.setStyleName("light");
    container.setSizeFull();
    ksTree = new KeyStoreTree();
    // Immediate, so each click and selection reaches the server at once, feeding itemClick and the
    // ksTree.getValue call in handleOk.
    ksTree.setImmediate(true);
    ksTree.addListener(this);
    initTreeData();
    container.addComponent(ksTree);

    vlMain.addComponent(container);
    vlMain.setExpandRatio(container, 1.0f);
  }

  protected void initTreeData()
  {
    KeyStoreManager ksMgr = ConfigUtil.get().getBean(KeyStoreManager.class);
    // A null list from the KeyStoreManager bean leaves the tree empty.
    List<KeyStoreInfo> infoList = ksMgr.getKeyStoresForUser(ExamineApp.get().getCurrentUser());
    if (infoList != null)
    {
      ksTree.getDataSource().initDataSource(infoList);
    }
  }

  protected void setupButtons(VerticalLayout vlMain)
  {
    btnOkCancel = new OkCancelButtons()
    {

      @Override
      protected void ok()
      {
        // The dialog closes after OK even when nothing is selected; handleOk then fires no event.
        handleOk();
        close();
      }

      @Override
      protected void cancel()
      {
        canceled();
        close();
      }
    };
    vlMain.addComponent(btnOkCancel);
  }

  /**
   * The user canceled the dialog. By default does nothing. May be overriden.
   */
  protected void canceled()
  {
    // override me..
  }

  public void itemClick(ItemClickEvent event)
  {
    Item item = event.getItem();
    // Only items carrying the keystore.item property reach handleClickedItem; all others are
    // ignored.
    Property propItem = item.getItemProperty("keystore.item");
    if (propItem != null)
    {
      TreeItem treeItem = (TreeItem) propItem.getValue();
      handleClickedItem(treeItem);
    }
  }

  /**
   * Enable the Ok button if the type of the clicked item is a private key
   *
   * @param treeItem the clicked treeItem
   */
  protected void handleClickedItem(TreeItem treeItem)
  {
    KeyStoreItemType type = (KeyStoreItemType) treeItem.getType();
    // Keystore and certificate nodes disable OK, while a private key goes through
    // selectPrivateKey, which subclasses can override.
    switch (type)
    {
      case KEYSTORE:
      case CERTIFICATE:
      {
        setOkStatus(false);
        break;
      }
      case PRIVATE_KEY:
      {
        selectPrivateKey();
        break;
      }
    }
  }

  /**
   * A private key has been selected. By default just enables the ok button. May be overridden.
   */
  protected void selectPrivateKey()
  {
    setOkStatus(true);
  }

  public void setOkStatus(boolean enabled)
  {
    btnOkCancel.getBtnOk().setEnabled(enabled);
  }

  protected void handleOk()
  {
    // The tree value is the item id of the selected node, or null when nothing is selected.
    Object selectedItemId = ksTree.getValue();
    if (selectedItemId != null)
    {
      Item item = ksTree.getItem(selectedItemId);
      TreeItem treeItem = (TreeItem) item.getItemProperty("keystore.item").getValue();
      if (treeItem != null)
      {
        fireEvent(item, treeItem);
      }
      else
      {
        log.error(I18nHelper.str("could.not.get.treeitem.for.selected.keystore.alias"));
      }
    }
  }

  /**
   * Create and fire a {@link KeyAliasSelectedEvent} event.
   *
   * @param selectedItem the selected item in the tree.
   * @param treeItem     the keystore tree item
   */
  protected void fireEvent(Item selectedItem, TreeItem treeItem)
  {
    // Example: for a private key entry under a keystore node, the alias is the entry's
    // keystore.item.name value, and KeyStoreInfo comes from the parent keystore node. A node
    // without a parent fires nothing and logs nothing.
    String alias = (String) selectedItem.getItemProperty("keystore.item.name").getValue();

    // get the parent item, should be the keystore item
    TreeItem ksTreeItem = treeItem.getParent();
    if (ksTreeItem != null)
    {
      // Throws ClassCastException if the parent node's data is not a KeyStoreInfo.
      KeyStoreInfo ksInfo = (KeyStoreInfo) ksTreeItem.getData();
      UserKeyStore uks = ksInfo.getUserKeyStore();
      if (uks != null)
      {
        KeyAliasSelectedEvent evt = new KeyAliasSelectedEvent();
        evt.setKsInfo(ksInfo);
        evt.setUserKeyStore(uks);
        evt.setAlias(alias);
        doFireEvent(evt);
      }
      else
      {
        log.error(I18nHelper.str("could.not.get.userkeystore.data.from.keystore.treeitem"));
      }
    }
  }

  /**
   * Actually fire the event.
   */
  protected void doFireEvent(KeyAliasSelectedEvent evt)
  {
    // By default the application event router delivers the event to its subscribers; subclasses
    // can override this to handle it differently.
    ExamineApp.get().getEventRouter().fire(evt);
  }
}
