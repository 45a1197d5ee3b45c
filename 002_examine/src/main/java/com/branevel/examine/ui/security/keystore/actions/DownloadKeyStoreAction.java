/*
 * Defines a tree action captioned with the localized download text and a disk icon loaded through
 * ResourceUtils, usable wherever an ActionExecutor is expected.
 */
package com.branevel.examine.ui.security.keystore.actions;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.ui.utils.ResourceUtils;
import com.branevel.examine.ui.utils.tree.ActionExecutor;
import com.branevel.examine.ui.utils.tree.TreeItem;
import com.vaadin.event.Action;

public class DownloadKeyStoreAction extends Action implements ActionExecutor{
	
	public static final String CAPTION=I18nHelper.str("download");
	
	public static final String ICON_DOWNLOAD="/icons/disk.png";

	public DownloadKeyStoreAction() {
		super(CAPTION,ResourceUtils.getIcon(ICON_DOWNLOAD));
	}
	

	@Override
	public void executeAction(TreeItem treeItem) {
		
	}

}
