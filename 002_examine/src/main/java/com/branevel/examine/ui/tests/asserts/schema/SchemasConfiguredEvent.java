package com.branevel.examine.ui.tests.asserts.schema;

import com.branevel.examine.domain.events.Event;
import com.branevel.examine.domain.schemas.SchemaInfo;

import java.util.Collection;

/**
 * This event is used to communicate list of user configured Schemas
 *
 */
@Event
public class SchemasConfiguredEvent {

    /**
     * Holds the collection passed in, not a copy.
     */
    Collection<SchemaInfo> schemas;

    public SchemasConfiguredEvent(Collection<SchemaInfo> schemaInfos) {
        schemas = schemaInfos;
    }

    public Collection<SchemaInfo> getSchemas() {
        return schemas;
    }

}
