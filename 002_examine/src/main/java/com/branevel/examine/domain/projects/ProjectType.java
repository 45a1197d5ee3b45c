/*
 * Kinds of project that the services dispatch on: SOAP or REST.
 */
package com.branevel.examine.domain.projects;

public enum ProjectType {
    SOAP, REST
}
