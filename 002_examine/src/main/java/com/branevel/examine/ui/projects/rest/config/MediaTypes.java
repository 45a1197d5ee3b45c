package com.branevel.examine.ui.projects.rest.config;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.core.MediaType;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Class for managing media types
 */
public class MediaTypes {
    public static final MediaType MULTIPART_MIXED_TYPE = new MediaType("multipart", "mixed");
    /**
     * This list is shared by all instances, and every constructor call replaces it with a freshly
     * loaded one.
     */
    static List<MediaType> DEFAULT_TYPES;

    /**
     * Constructor
     */
    public MediaTypes() {
        DEFAULT_TYPES = new ArrayList<MediaType>();
        loadDefaultTypes();
    }

    /**
     * Load the default media types
     */
    private void loadDefaultTypes() {
        DEFAULT_TYPES.add(MediaType.APPLICATION_ATOM_XML_TYPE);
        DEFAULT_TYPES.add(MediaType.APPLICATION_FORM_URLENCODED_TYPE);
        DEFAULT_TYPES.add(MediaType.APPLICATION_JSON_TYPE);
        DEFAULT_TYPES.add(MediaType.APPLICATION_OCTET_STREAM_TYPE);
        DEFAULT_TYPES.add(MediaType.APPLICATION_SVG_XML_TYPE);
        DEFAULT_TYPES.add(MediaType.APPLICATION_XHTML_XML_TYPE);
        DEFAULT_TYPES.add(MediaType.APPLICATION_XML_TYPE);
        DEFAULT_TYPES.add(MediaType.MULTIPART_FORM_DATA_TYPE);
        DEFAULT_TYPES.add(MULTIPART_MIXED_TYPE);
        DEFAULT_TYPES.add(MediaType.TEXT_HTML_TYPE);
        DEFAULT_TYPES.add(MediaType.TEXT_PLAIN_TYPE);
        DEFAULT_TYPES.add(MediaType.TEXT_XML_TYPE);
        DEFAULT_TYPES.add(MediaType.WILDCARD_TYPE);
    }

    /**
     * Retrieve media types for the specified user
     * @param user name of the user to load media types for
     * @return list of media types
     */
    public List<MediaType> getTypes(String user) {
        // A new list is built on each call, so callers can add to it without changing
        // DEFAULT_TYPES.
        List<MediaType> types = new ArrayList<MediaType>();

        // add all default types
        types.addAll(DEFAULT_TYPES);

        if (StringUtils.isNotEmpty(user)) {
            List<String> typesForUser = getTypesForUser(user);
            if (CollectionUtils.isNotEmpty(typesForUser)) {
                for (String type : typesForUser) {
                    try {
                        // Stored strings that do not parse as a media type are skipped silently.
                        MediaType mediaType = MediaType.valueOf(type);
                        types.add(mediaType);
                    }
                    catch (IllegalArgumentException ex) {
                        // unable to create media type
                    }
                }
            }
        }

        return types;
    }

    /**
     * Add a new content type
     * @param user name of the currently logged-in user
     * @param type media type to add
     * @throws IllegalArgumentException thrown if provided type name is not in the correct format
     */
    public void addType(String user, String type) throws IllegalArgumentException {
        // An empty user or type passes without validation and without throwing.
        if (StringUtils.isNotEmpty(user) && StringUtils.isNotEmpty(type)) {
            // validates the format of the type
            MediaType.valueOf(type);
        }
    }

    /**
     * Delete a media type
     * @param user name of user the type will be deleted for
     * @param type media type to be deleted
     * @return true if deleted, false otherwise
     * @throws IllegalArgumentException thrown if type cannot be deleted
     */
    public boolean deleteType(String user, String type) throws IllegalArgumentException {
        boolean isDeleted = false;
        // An empty user or type returns false without parsing.
        if (StringUtils.isNotEmpty(user) && StringUtils.isNotEmpty(type)) {
            // A malformed type throws IllegalArgumentException here, before the default-type
            // check.
            MediaType mediaType = MediaType.valueOf(type);
            // The check uses MediaType equality on the parsed value, so any string that parses to
            // a pre-defined type is refused.
            if (DEFAULT_TYPES.contains(mediaType)) {
                throw new IllegalArgumentException("Cannot delete pre-defined content type");
            }

            isDeleted = true;
        }
        return isDeleted;
    }

    /**
     * Retrieves types for the specified user
     * @param user name of the user to fetch types for
     * @return list of types
     */
    private List<String> getTypesForUser(String user) {
        return new ArrayList<String>();
    }
}
