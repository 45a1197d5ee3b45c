/*
 * Stores SoapProject entities and lists a user's projects, matched through the owner on the joined
 * detail.
 */
package com.branevel.examine.domain.dao;

import com.branevel.examine.domain.soap.projects.SoapProject;

import java.util.List;

import org.synyx.hades.dao.GenericDao;
import org.synyx.hades.dao.Query;

public interface SoapProjectDao extends GenericDao<SoapProject, Long> {

    @Query("select p from SoapProject p join p.detail d where d.owner = ?1")
    public List<SoapProject> findProjectsForUser(String owner);

    /**
     * Selects only the detail names, not the project entities.
     */
    @Query("select d.name from SoapProject p join p.detail d where d.owner = ?1")
    public List<String> findProjectNamesForUser(String owner);

}
