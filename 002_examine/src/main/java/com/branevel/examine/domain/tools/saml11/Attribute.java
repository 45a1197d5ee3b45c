package com.branevel.examine.domain.tools.saml11;

import java.util.ArrayList;
import java.util.List;

public class Attribute {
    String name;
    String namespace;
    List<String> values;

    public Attribute(String name, String namespace) {
        this.name = name;
        this.namespace = namespace;
    }

    public String getName() {
        return name;
    }

    public String getNamespace() {
        return namespace;
    }

    /**
     * Created on first call and never null. Values are added through the returned list.
     */
    public List<String> getValues() {
        if (values == null) {
            values = new ArrayList<String>();
        }
        return values;
    }
}
