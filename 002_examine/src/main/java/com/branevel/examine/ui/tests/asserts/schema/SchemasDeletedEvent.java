package com.branevel.examine.ui.tests.asserts.schema;

import com.branevel.examine.domain.events.Event;
import com.branevel.examine.domain.schemas.SchemaInfo;

import java.util.Collection;

/**
 * <p/>
 * This event is used to indicate, that Schema info has been deleted in the
 * application.
 *
 */
@Event
public class SchemasDeletedEvent {

    /**
     * Holds the collection passed in, not a copy.
     */
    Collection<SchemaInfo> schemas;

    public SchemasDeletedEvent(Collection<SchemaInfo> schemas) {
        this.schemas = schemas;
    }

    public Collection<SchemaInfo> getSchemas() {
        return schemas;
    }
}
