package com.branevel.examine.ui.security.keystore;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.security.keystore.EntryType;
import com.branevel.examine.domain.security.keystore.KeyStoreInfo;
import com.branevel.examine.ui.utils.tree.TreeItem;

/**
 * Shows a dialog which displays the available keystores for the current user and lets him select the desired
 * keystore.
 */
public class SelectKeyStoreDialog extends AbstractStoreDialog
{
  private static final String DEFAULT_CAPTION = I18nHelper.str("please.select.a.keystore");

  public SelectKeyStoreDialog()
  {
    this(DEFAULT_CAPTION);
  }

  public SelectKeyStoreDialog(String caption)
  {
    super.setCaption(caption);
  }

  /**
   * If the keystore contains private keys we enable the OK button. Selection of the certificates is forbidden.
   */
  @Override
  protected void handleClickedItem(TreeItem treeItem)
  {
    // A keystore node enables OK only if it holds at least one private key. A node without
    // KeyStoreInfo data leaves OK unchanged. Certificate nodes always disable it.
    KeyStoreItemType type = (KeyStoreItemType) treeItem.getType();
    switch (type)
    {
      case KEYSTORE:
      {
        Object data = treeItem.getData();
        if (data != null && data instanceof KeyStoreInfo)
        {
          setOkStatus(isKeyStoreContainsEntryType((KeyStoreInfo) data, EntryType.PRIVATE_KEY));
        }
        break;
      }
      case PRIVATE_KEY:
      {
        setOkStatus(true);
        break;
      }
      case CERTIFICATE:
      {
        setOkStatus(false);
        break;
      }
    }
  }

}
