package com.branevel.examine.ui.security.keystore;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.ui.utils.tree.TreeItem;

/**
 * Shows a dialog which displays the available keystores for the current user and lets him select the desired
 * public key alias contained in the keystore.
 */
public class SelectPublicKeyAliasDialog extends SelectKeystoreAliasDialog
{
  private static final String DEFAULT_CAPTION = I18nHelper.str("please.select.a.certificate");

  public SelectPublicKeyAliasDialog()
  {
    this(DEFAULT_CAPTION);
  }

  public SelectPublicKeyAliasDialog(String caption)
  {
    super.setCaption(caption);
  }

  /**
   * Allow selection of the certificate so that we can encrypt something with the public key.
   */
  @Override
  protected void handleClickedItem(TreeItem treeItem)
  {
    // This reverses the parent's rule: only certificate nodes enable OK, so the fired alias names
    // a certificate. Keystore and private-key nodes disable it.
    KeyStoreItemType type = (KeyStoreItemType) treeItem.getType();
    switch (type)
    {
      case KEYSTORE:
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
