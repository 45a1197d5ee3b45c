/*
 * Stores PolicyData per user; Hades derives both finders from their names, and the second one
 * narrows by file name too.
 */
package com.branevel.examine.domain.dao;

import com.branevel.examine.domain.policy.PolicyData;

import java.util.List;

import org.synyx.hades.dao.GenericDao;

public interface PolicyDataDao extends GenericDao<PolicyData, Long> {
    public List<PolicyData> findByUserName(String userName);
    public PolicyData findByFileNameAndUserName(String fileName, String userName);
}
