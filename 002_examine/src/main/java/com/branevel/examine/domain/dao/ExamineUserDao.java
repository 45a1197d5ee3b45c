/*
 * Looks up ExamineUser entities; Hades derives the username query from the finder method name.
 */
package com.branevel.examine.domain.dao;

import com.branevel.examine.domain.users.ExamineUser;

import org.synyx.hades.dao.GenericDao;

public interface ExamineUserDao extends GenericDao<ExamineUser, Long> {

    public ExamineUser findByUsername(String username);

}
