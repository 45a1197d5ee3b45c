/*
 * Stores, fetches and removes the mail server configuration through a DAO, with each public method
 * run in a Spring transaction from the class-level annotation. Only one configuration is used:
 * getConfig returns the first row the DAO reports, or null when there is none.
 */
package com.branevel.examine.domain.messaging.mail;

import com.branevel.examine.domain.dao.MailServerConfigDao;
import static com.branevel.examine.domain.i18n.I18nHelper.str;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional
public class MailConfigManager
{
    public static final Logger         log = LoggerFactory.getLogger( MailConfigManager.class );

    @Autowired
    MailServerConfigDao dao;

    public void saveConfig(MailServerConfig config)
    {
        // A null config is ignored silently; otherwise it is saved and flushed whether or not it
        // has an id.
        if(config != null)
        {
            Long id = config.getId();
            if(id != null)
            {
                log.trace( str("loading.existing.mailserverconfig.with.id"), id );
                dao.readByPrimaryKey(id);
            }
            log.trace( str("saving.mailserverconfig.with.id"), id );
            dao.saveAndFlush(config);
        }
    }

    public MailServerConfig getConfig()
    {
        MailServerConfig cfg = null;
        List<MailServerConfig> configs = dao.getConfig();
        if( configs != null && ! configs.isEmpty() )
        {
            cfg = configs.get(0);
        }
        return cfg;
    }

    public void deleteConfig(MailServerConfig config)
    {
        if(config != null)
        {
            Long id = config.getId();
            // A config with a null id is not passed to the DAO; a warning is logged instead.
            if(id != null)
            {
                log.trace( str("deleting.mailserverconfig.with.id"), id );
                dao.delete(config);
            }
            else
            {
                log.warn( str("cannot.delete.mailserverconfig.instance.because.id.is.null") );
            }
        }
    }

    public void setDao( MailServerConfigDao dao )
    {
        this.dao = dao;
    }
}
