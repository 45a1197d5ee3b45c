/*
 * The three kinds of node shown in the keystore tree.
 */
package com.branevel.examine.ui.security.keystore;

import com.branevel.examine.ui.utils.tree.ItemType;

public enum KeyStoreItemType implements ItemType{

	 KEYSTORE,
	 PRIVATE_KEY,
	 CERTIFICATE
	 
}
