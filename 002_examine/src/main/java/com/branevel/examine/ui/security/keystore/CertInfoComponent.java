/*
 * Grid of caption/value label pairs that shows the fields of one CertInfo; the constructor sizes
 * the grid and fills it once.
 */
package com.branevel.examine.ui.security.keystore;

import com.branevel.examine.domain.security.keystore.CertInfo;
import com.vaadin.ui.GridLayout;
import com.vaadin.ui.Label;

import java.math.BigInteger;
import java.util.Date;

import static com.branevel.examine.domain.i18n.I18nHelper.str;

public class CertInfoComponent extends GridLayout
{
    public CertInfoComponent(CertInfo certInfo)
    {
        // Two columns by eight rows; buildDetails fills seven rows, leaving one spare.
        super(2, 8);

        setSpacing(true);
        setWidth("75%");
        // Within the 75% width, captions take 15% and values take 85%.
        setColumnExpandRatio(0,0.15f);
        setColumnExpandRatio(1,0.85f);

        buildDetails(certInfo);
    }

    /**
     * Each caption is followed by its value, so every pair occupies one row; a second call appends
     * another set below instead of replacing the first.
     */
    public void buildDetails(CertInfo certInfo)
    {
        int version = certInfo.getVersion();
        String subjDN = certInfo.getSubjectDN();
        String issuerDN = certInfo.getIssuerDN();
        BigInteger serialNum = certInfo.getSerialNumber();
        String sigAlg = certInfo.getSigAlgorithm();
        Date from = certInfo.getValidFrom();
        Date to = certInfo.getValidUntil();

        addComponent(new Label(str("version")));
        addComponent(new Label(version+""));
        addComponent(new Label(str("subject.name")));
        addComponent(new Label(subjDN));
        addComponent(new Label(str("issuer.name")));
        addComponent(new Label(issuerDN));
        addComponent(new Label(str("serial.number")));
        addComponent(new Label(serialNum.toString()));
        addComponent(new Label(str("signature.algorithm")));
        addComponent(new Label(sigAlg));
        addComponent(new Label(str("valid.from")));
        addComponent(new Label(from.toString()));
        addComponent(new Label(str("valid.until")));
        addComponent(new Label(to.toString()));
    }
}
