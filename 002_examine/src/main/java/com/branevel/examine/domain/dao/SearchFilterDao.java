/*
 * Stores SearchFilter entities; the finder returns every filter whose userName matches the
 * argument.
 */
package com.branevel.examine.domain.dao;

import com.branevel.examine.domain.projects.SearchFilter;

import java.util.List;

import org.synyx.hades.dao.GenericDao;

public interface SearchFilterDao extends GenericDao<SearchFilter, Long> {
    public List<SearchFilter> findByUserName(String username);
}
