/*
 * Stores SecurityConfig entities, including subtypes, and queries them by global flag, by policy,
 * or by name per user.
 */
package com.branevel.examine.domain.dao;

import com.branevel.examine.domain.policy.PolicyData;
import com.branevel.examine.domain.soap.security.SecurityConfig;

import java.util.List;

import org.synyx.hades.dao.GenericDao;
import org.synyx.hades.dao.Query;

public interface SecurityConfigDao extends GenericDao<SecurityConfig, Long> {
  /**
   * Only the configs flagged global for this user are returned.
   */
  @Query("From SecurityConfig sc where sc.global = true AND sc.userName = ?1")
  public List<SecurityConfig> getAllGlobalConfigs(String userName);

  /**
   * type() restricts the results to the PolicySecurityConfig subtype, finding the configs that
   * reference the given policy.
   */
  @Query("from SecurityConfig sc where type(sc) = PolicySecurityConfig and sc.policyInfo = ?1")
  public List<SecurityConfig> getSecurityConfigsUsingPolicy(PolicyData policyData);

  public SecurityConfig findByNameAndUserName(String configName, String userName);
}
