/*
 * Persistent saved search. It stores a user name, a property id, a search term and a name for the
 * search, and uses that name as its text form.
 */
package com.branevel.examine.domain.projects;

import javax.persistence.Entity;

import org.synyx.hades.domain.AbstractPersistable;

@Entity
public class SearchFilter extends AbstractPersistable<Long> {

    private String userName;
    private String term;
    private String propertyId;
    private String searchName;

    /**
     * Arguments come in the order user, property id, term, name, which differs from the field
     * order.
     */
    public SearchFilter(String userName, String propertyId, String searchTerm,
            String name) {
        this.userName = userName;
        this.propertyId = propertyId;
        term = searchTerm;
        searchName = name;
    }

    /**
     * No-argument constructor kept for JPA, which fills the fields itself when loading an entity.
     */
    protected SearchFilter() {
    }

    public String getUser() {
        return userName;
    }

    public String getTerm() {
        return term;
    }

    public String getPropertyId() {
        return propertyId;
    }

    public String getSearchName() {
        return searchName;
    }

    @Override
    public String toString() {
        return getSearchName();
    }

}
