/*
 * Enumerates the six HTTP methods: GET, POST, PUT, DELETE, OPTIONS and HEAD.
 */
package com.branevel.examine.domain.rest;

public enum HttpMethod {
    GET, POST, PUT, DELETE, OPTIONS, HEAD;
}
