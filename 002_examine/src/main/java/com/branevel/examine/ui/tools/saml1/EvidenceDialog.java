/*
 * Modal window that wraps a single EvidenceComponent and passes on its getEvidence result. The
 * component is created once in the constructor, so its entries persist for as long as the same
 * dialog object is reused.
 */
package com.branevel.examine.ui.tools.saml1;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.tools.saml11.Evidence;
import com.branevel.examine.ui.utils.dialogs.BaseDialog;

public class EvidenceDialog extends BaseDialog {

    EvidenceComponent eviComp;

    public EvidenceDialog() {
        super(I18nHelper.str("authorization.decision.evidence"));
        setWidth("500px");
        setHeight("450px");
        center();
        setModal(true);
        initUI();
    }

    private void initUI() {
        eviComp = new EvidenceComponent();
        setContent(eviComp);
    }

    public Evidence getEvidence() {
        return eviComp.getEvidence();
    }
}
