/*
 * Transactional Spring service over XsltInfoDao. It lists a user's XSLT records, loads and saves
 * them, and deletes a record together with the XSLT file it points to. Each public method runs
 * inside a transaction because of the class-level annotation.
 */
package com.branevel.examine.domain.tools.xslt;

import com.branevel.examine.domain.dao.XsltInfoDao;
import com.branevel.examine.domain.i18n.I18nHelper;

import java.io.File;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional
public class XsltInfoService
{
    @Resource XsltInfoDao dao;

    public static final Logger log = LoggerFactory.getLogger( XsltInfoService.class );

    public List<XsltInfo> getXsltInfos ( String username )
    {
        return dao.findByUserName( username );
    }

    /**
     * Saves the given xsltInfo, with its edits, over the stored record of the same id.
     * 
     * @param xsltInfo
     * @return the saved record
     */
    public XsltInfo saveXsltInfo ( XsltInfo xsltInfo )
    {
        XsltInfo savedXsltInfo = xsltInfo;
        // A null argument is returned as null. Otherwise the record goes to saveAndFlush and the
        // instance it returns is the result; the id is used only for the trace log.
        if ( xsltInfo != null )
        {
            Long id = xsltInfo.getId();

            log.trace( I18nHelper.str( "saving.xsltinfo.with.id" ), id );

            savedXsltInfo = dao.saveAndFlush( xsltInfo );
        }
        return savedXsltInfo;
    }

    /**
     * Delete both the record and the file it points to.
     * 
     * @param id
     */
    public void deleteXsltInfo ( Long id )
    {
        // A null id is ignored; an id with no record only produces a warning.
        if ( id != null )
        {
            XsltInfo xsltInfo = dao.readByPrimaryKey( id );
            if ( xsltInfo != null )
            {
                String name = xsltInfo.getName();
                log.trace( I18nHelper.str( "deleting.xsltinfo.with.id.and.name" ), id, name );

                // The record is removed before the file. The file is deleted from disk at once,
                // while the record removal belongs to the surrounding transaction.
                dao.delete( xsltInfo );

                String xsltFilePath = xsltInfo.getXsltFilePath();
                File xslFile = new File( xsltFilePath );
                if ( xslFile.exists() )
                {
                    log.trace( I18nHelper.str( "deleting.the.xsl.file" ), xslFile.getAbsolutePath() );
                    boolean isDeleted = xslFile.delete();
                    // A failed file delete is logged and not thrown, so the record deletion still
                    // goes ahead.
                    if ( !isDeleted )
                    {
                        log.error( I18nHelper.str( "error.deleting.xsl.file.from.disk" ), xslFile.getPath() );
                    }
                }
            }
            else
            {
                log.warn( I18nHelper.str( "could.not.find.xsltinfo.with.id" ), id );
            }
        }
    }

    public XsltInfo getXsltInfo ( Long id )
    {
        return dao.readByPrimaryKey( id );
    }

}
