/*
 * Stand-in for the CodeMirror Vaadin add-on's code styles (the add-on is served by no reachable
 * registry): the highlighting modes Examine names.
 */
package org.vaadin.codemirror.client.ui;

public enum CodeStyle {
    XML, JAVASCRIPT
}
