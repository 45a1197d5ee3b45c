/*
 * Stores JabberConfig entities; getConfig returns every stored row as a list rather than one
 * configuration.
 */
package com.branevel.examine.domain.dao;

import com.branevel.examine.domain.messaging.xmpp.JabberConfig;

import java.util.List;

import org.synyx.hades.dao.GenericDao;
import org.synyx.hades.dao.Query;

public interface JabberConfigDao extends GenericDao<JabberConfig, Long> {
    @Query("from JabberConfig")
    public List<JabberConfig> getConfig();
}
