package com.branevel.examine.domain.schemas;

import com.branevel.examine.domain.i18n.I18nHelper;

import java.text.MessageFormat;

/**
 * Describes one import or include. Does not override equals or hashCode, so sets of references
 * keep every instance, even when the fields are equal.
 */
public class Reference {

    String schemaLocation;

    String namespace;

    ReferenceType type;

    public Reference(String schemaLocation, String namespace, ReferenceType type) {
        this.schemaLocation = schemaLocation;
        this.namespace = namespace;
        this.type = type;
    }

    /**
     * Get the schemaLocation attribute value on the import or include statement.
     * @return possibly null, empty or non-empty String
     */
    public String getLocation() {
        return schemaLocation;
    }

    /**
     * Get the namespace of the referenced schema.
     * @return the namespace value
     */
    public String getNamespace() {
        return namespace;
    }

    public ReferenceType getType() {
        return type;
    }

    @Override
    public String toString() {
        // The message receives its arguments in this order: location, then namespace, then type.
        return MessageFormat.format(I18nHelper.str("reference.tostring"), schemaLocation, namespace, type);
    }
}
