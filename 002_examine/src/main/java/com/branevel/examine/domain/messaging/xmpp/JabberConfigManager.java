/*
 * Saves and loads the XMPP server settings; getConfig treats the first row the DAO returns as the
 * only configuration, and null when there is none.
 */
package com.branevel.examine.domain.messaging.xmpp;

import com.branevel.examine.domain.dao.JabberConfigDao;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
public class JabberConfigManager {
	public static final Logger log = LoggerFactory.getLogger(JabberConfigManager.class);
	
	@Autowired
	JabberConfigDao dao;
	
	@Transactional
	public JabberConfig saveConfig(JabberConfig config) {
		// A null config is returned unchanged without touching the DAO.
		JabberConfig savedCfg = config;
		
		if (config != null) {
			if (config.getId() != null) {
				dao.readByPrimaryKey(config.getId());
			}
			// saveAndFlush writes inside the transaction, and its returned entity, not the
			// argument, is handed back.
			savedCfg = dao.saveAndFlush(config);
		}
		
		return savedCfg;
	}

	public JabberConfig getConfig() {
		List<JabberConfig> cfgs = dao.getConfig();
		return (cfgs != null && cfgs.size() > 0)?cfgs.get(0):null;
	}
}
