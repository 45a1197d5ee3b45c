/*
 * Stores RestProject entities, whose owner and name live on the joined detail rather than on the
 * project itself.
 */
package com.branevel.examine.domain.dao;

import com.branevel.examine.domain.rest.RestProject;

import java.util.List;

import org.synyx.hades.dao.GenericDao;
import org.synyx.hades.dao.Query;

public interface RestProjectDao extends GenericDao<RestProject, Long> {

    @Query("select p from RestProject p join p.detail d where d.owner = ?1")
    public List<RestProject> findProjectsForUser(String owner);

    /**
     * Matches project name and owner together; the argument order is the name first, then the
     * owner.
     */
    @Query("select p from RestProject p join p.detail d where d.name=?1 and d.owner = ?2")
    public RestProject findProjectWithNameForUser(String projectName, String owner);

}
