package com.branevel.examine.ui.schemas;

import com.branevel.examine.domain.events.Event;

/**
 * An event depicting that a new schema has been uploaded.
 * 
 */
@Event
public class SchemaUploadedEvent {

    /**
     * The id read from the saved SchemaInfo, or null if it had none.
     */
    Long schemaId;

    public SchemaUploadedEvent(Long schemaId) {
        this.schemaId = schemaId;
    }

    public Long getSchemaId() {
        return schemaId;
    }

}
