package com.branevel.examine.ui.security.keystore;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.security.keystore.EntryType;
import com.branevel.examine.domain.security.keystore.KeyStoreInfo;
import com.branevel.examine.ui.utils.tree.TreeItem;

/**
 * Shows a dialog which displays the available keystores for the current user and lets him select a 
 * trust store.
 */
public class SelectTrustStoreDialog extends AbstractStoreDialog
{
  private static final String DEFAULT_CAPTION = I18nHelper.str("please.select.a.truststore");

  public SelectTrustStoreDialog()
  {
    this(DEFAULT_CAPTION);
  }

  public SelectTrustStoreDialog(String caption)
  {
    super.setCaption(caption);
  }

  /**
   * If the keystore contains trusted certificates we enable the OK button. Selection of private keys is forbidden.
   */
  @Override
  protected void handleClickedItem(TreeItem treeItem)
  {
    // A keystore node enables OK only if it holds at least one trusted certificate entry. A node
    // without KeyStoreInfo data leaves OK unchanged. A certificate node enables OK, and a private
    // key disables it.
    KeyStoreItemType type = (KeyStoreItemType) treeItem.getType();
    switch (type)
    {
      case KEYSTORE:
      {
        Object data = treeItem.getData();
        if (data != null && data instanceof KeyStoreInfo)
        {
          setOkStatus(isKeyStoreContainsEntryType((KeyStoreInfo) data, EntryType.TRUSTED_CERT));
        }
        break;
      }
      case PRIVATE_KEY:
      {
        setOkStatus(false);
        break;
      }
      case CERTIFICATE:
      {
        setOkStatus(true);
        break;
      }

    }
  }
}
