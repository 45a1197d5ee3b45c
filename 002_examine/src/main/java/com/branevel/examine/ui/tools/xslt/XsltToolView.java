/*
 * Builds the XSLT tool screen as a horizontal split, with the saved-XSLT list on the left and an
 * EditorsSplitPanel on the right, at split position 20. Both parts are created lazily and cached,
 * so repeated getter calls return the same instances.
 */
package com.branevel.examine.ui.tools.xslt;

import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.tools.xslt.XsltInfo;
import com.branevel.examine.domain.tools.xslt.XsltInfoService;
import com.branevel.examine.ui.tools.IToolView;
import com.vaadin.ui.SplitPanel;

public class XsltToolView extends SplitPanel implements IToolView {

    private EditorsSplitPanel editorsView;
    private XsltList xsltList;

    public XsltToolView() {
        super(SplitPanel.ORIENTATION_HORIZONTAL);
        initUI();
    }

    private void initUI() {
        setSizeFull();
        setFirstComponent(getXsltListComponent());
        setSecondComponent(getEditorsView());
        setSplitPosition(20);
        setStyleName("small");
    }
    
    public EditorsSplitPanel getEditorsView() {
        if (editorsView == null) {
            editorsView = new EditorsSplitPanel();
        }
        return editorsView;
    }

    public XsltList getXsltListComponent() {
        if (xsltList == null) {
            // Overrides the list's empty hook so that a clicked row id is looked up through
            // XsltInfoService and shown in the editors panel.
            xsltList = new XsltList() {
                @Override
                protected void displayXslt(Object xsltInfoId) {
                    XsltToolView.this.getEditorsView().displayXslt(getXsltInfoForId(xsltInfoId));
                }
            };
        }
        return xsltList;
    }

    private XsltInfo getXsltInfoForId(Object id) {
        XsltInfoService xsltInfoService = ConfigUtil.get().getBean(XsltInfoService.class);
        // Row ids are the Long ids that XsltList stored, so the cast holds for ids that come from
        // the list.
        return xsltInfoService.getXsltInfo((Long)id);
    }
}
