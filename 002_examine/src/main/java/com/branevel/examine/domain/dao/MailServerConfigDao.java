/*
 * Stores MailServerConfig entities; getConfig loads all rows with an unfiltered query, so callers
 * choose among them.
 */
package com.branevel.examine.domain.dao;

import com.branevel.examine.domain.messaging.mail.MailServerConfig;

import java.util.List;

import org.synyx.hades.dao.GenericDao;
import org.synyx.hades.dao.Query;

public interface MailServerConfigDao extends GenericDao<MailServerConfig, Long> {
    @Query("from MailServerConfig")
    public List<MailServerConfig> getConfig();
}
