/*
 * Event object pairing an alias string with a parent tree node. Both fields start null until set,
 * and the class does no checking of either value.
 */
package com.branevel.examine.ui.security.keystore.events;

import com.branevel.examine.domain.events.Event;
import com.branevel.examine.ui.utils.tree.TreeItem;

@Event
public class ImportCertEvent {
    String certAlias;
    TreeItem parentNode;

    public String getCertAlias() {
        return certAlias;
    }

    public void setCertAlias(String certAlias) {
        this.certAlias = certAlias;
    }

    public TreeItem getParentNode() {
        return parentNode;
    }

    public void setParentNode(TreeItem parentNode) {
        this.parentNode = parentNode;
    }
}
