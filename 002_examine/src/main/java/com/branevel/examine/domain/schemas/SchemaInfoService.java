/*
 * Transactional Spring service over SchemaInfoDao for saving, fetching, listing and deleting
 * SchemaInfo records. The class-level annotation runs each public method in a transaction. Null
 * arguments are not rejected: save returns null, delete does nothing, get returns null, and the
 * user name is passed on unchanged.
 */
package com.branevel.examine.domain.schemas;

import com.branevel.examine.domain.dao.SchemaInfoDao;
import com.branevel.examine.domain.i18n.I18nHelper;

import java.util.Collection;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional
public class SchemaInfoService {

    @Resource
    SchemaInfoDao dao;

    public static final Logger log = LoggerFactory.getLogger(SchemaInfoService.class);

    /**
     * Returns the argument itself when it is null; otherwise returns the entity handed back by
     * saveAndFlush, which flushes within this call.
     */
    public SchemaInfo saveSchemaInfo(SchemaInfo schemaInfo) {
        SchemaInfo schInf = schemaInfo;
        if (schemaInfo != null) {
            Long id = schemaInfo.getId();
            if (id != null) {
                log.debug(I18nHelper.str("schemainfo.with.id.already.exists.updating.it"), id);
                dao.readByPrimaryKey(id);
            }

            log.debug(I18nHelper.str("saving.schemainfo.in.db"), schemaInfo.getName());
            schInf = dao.saveAndFlush(schemaInfo);
        }

        return schInf;
    }

    /**
     * A null id does nothing; an unknown id is only logged as a warning, so callers get no error
     * either way.
     */
    public void deleteSchemaInfo(Long id) {
        if (id != null) {
            SchemaInfo schemaInfo = dao.readByPrimaryKey(id);
            if (schemaInfo != null) {
                log.debug(I18nHelper.str("deleting.schemainfo.with.id"), id);
                dao.delete(schemaInfo);
            } else
                log.warn(I18nHelper.str("could.not.find.schemainfo.with.id"), id);
        }
    }

    public SchemaInfo getSchemaInfo(Long id) {
        // Null id short-circuits to null without touching the DAO.
        return id != null ? dao.readByPrimaryKey(id) : null;
    }

    public Collection<SchemaInfo> getSchemasForUser(String user) {
        return dao.findByUserName(user);
    }
}
