package com.branevel.examine.domain.tools.saml11;

import java.util.ArrayList;
import java.util.List;

public class AttributeStatement extends Statement {

    List<Attribute> attributes;

    /**
     * Created on first call and never null. Attributes are added through the returned list.
     */
    public List<Attribute> getAttributes() {
        if (attributes == null) {
            attributes = new ArrayList<Attribute>();
        }
        return attributes;
    }
}
