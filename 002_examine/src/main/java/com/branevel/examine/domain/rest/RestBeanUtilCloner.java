/*
 * Makes deep copies of REST requests and responses that can be saved as new records. The beanlib
 * Hibernate replicator copies the object graph, and then the ids of the copy and its nested parts
 * are set to null. For requests this covers the request, its HTTP config with auth and SSL info,
 * its headers and its attachments. For responses it covers only the response, its attachments and
 * its headers.
 */
package com.branevel.examine.domain.rest;

import com.branevel.examine.domain.http.Attachment;
import com.branevel.examine.domain.http.AttachmentsInfo;
import com.branevel.examine.domain.http.HttpAuthInfo;
import com.branevel.examine.domain.http.HttpConfig;
import com.branevel.examine.domain.http.ProtocolHeader;
import com.branevel.examine.domain.http.SSLInfo;
import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.utils.cloning.IdTransformerFactory;

import java.util.Set;

import net.sf.beanlib.hibernate3.Hibernate3BeanReplicator;
import net.sf.beanlib.spi.CustomBeanTransformerSpi;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestBeanUtilCloner {
    public static final Logger logger = LoggerFactory
            .getLogger(RestBeanUtilCloner.class);

    Hibernate3BeanReplicator cloner;

    public RestBeanUtilCloner() {
        // The replicator is built once per instance and reused for every copy.
        initCloner();
    }
    
    private void initCloner() {
        cloner = new Hibernate3BeanReplicator();
        // Registers IdTransformerFactory as the custom transformer used while copying.
        cloner.initCustomTransformerFactory(new CustomBeanTransformerSpi.Factory[] { new IdTransformerFactory() });
    }

    public RestRequest getClonedRequest(RestRequest request ) {
        RestRequest clonedReq = null;
        if (request != null) {
            logger.debug( I18nHelper.str("cloning.restrequest.instance"));
            // A null request is not copied, and null is returned.
            clonedReq = cloner.deepCopy(request);

            // clear the IDs - important for hibernate
            clonedReq.setId(null);

            // Each nested part is checked for null because the copy may lack an HTTP config, auth
            // info or SSL info.
            HttpConfig clonedCfg = clonedReq.getHttpConfig();
            if (clonedCfg != null) {
                clonedCfg.setId(null);
                HttpAuthInfo authInfo = clonedCfg.getAuthInfo();
                if (authInfo != null) {
                    authInfo.setId(null);
                }
                SSLInfo sslInfo = clonedCfg.getSslInfo();
                if (sslInfo != null) {
                    sslInfo.setId(null);
                }
            }

            clearProtocolHeaders(clonedReq);

            // request Attachments
            AttachmentsInfo attInfo = clonedReq.getAttachmentsInfo();
            clearAttachments(attInfo);
        }
        return clonedReq;
    }

    private void clearAttachments(AttachmentsInfo attInfo) {
        // The AttachmentsInfo id and each attachment's id are cleared; a null info or a null
        // attachment set is skipped.
        if (attInfo != null) {
            attInfo.setId(null);
            Set<Attachment> atts = attInfo.getAttachments();
            if (atts != null) {
                for (Attachment att : atts) {
                    att.setId(null);
                }
            }
        }
    }

    private void clearProtocolHeaders(RestMessage clonedReq) {
        Set<ProtocolHeader> headers = clonedReq.getHeaders();
        if (headers != null && !headers.isEmpty()) {
            for (ProtocolHeader header : headers) {
                header.setId(null);
            }
        }
    }

    public RestResponse getClonedResponse(RestResponse response) {
        RestResponse clonedRes = null;
        if (response != null) {
            logger.debug( I18nHelper.str("cloning.restresponse.instance"));
            clonedRes = cloner.deepCopy(response);
            // Only the response, its attachments and its headers are cleared here; any other
            // nested ids stay as the replicator left them.
            clonedRes.setId(null);
            clearAttachments(clonedRes.getAttachmentsInfo());
            clearProtocolHeaders(clonedRes);
        }
        return clonedRes;
    }
}
