/*
 * Request message that adds form fields and an HTTP configuration, each created on first read when
 * absent.
 */
package com.branevel.examine.domain.rest;

import com.branevel.examine.domain.http.HttpConfig;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinTable;
import javax.persistence.MapKeyColumn;
import javax.persistence.OneToOne;

@Entity
public class RestRequest extends RestMessage
{
    /**
     * Stored as NAME and VALUE rows in the FORM_PARAMS table, with one value per name.
     */
    @ElementCollection(fetch = FetchType.EAGER)
    @MapKeyColumn(name = "NAME")
    @JoinTable(name = "FORM_PARAMS")
    @Column(name = "VALUE")
    private Map<String, String> formParamValues;
    
    @OneToOne(cascade=CascadeType.ALL)
    private HttpConfig httpConfig;
    
    /**
     * Never returns null; a missing config is replaced by a new default one on read.
     */
    public HttpConfig getHttpConfig()
    {
        if (httpConfig == null)
        {
            httpConfig = new HttpConfig();
        }
        
        return httpConfig;
    }
    
    public void setHttpConfig(HttpConfig httpConfig)
    {
        this.httpConfig = httpConfig;
    }
    
    /**
     * Returns the live map, so callers add form fields by putting into it; it never returns null.
     */
    public Map<String, String> getFormParamValues()
    {
        if (formParamValues == null)
        {
            formParamValues = new HashMap<String, String>();
        }

        return formParamValues;
    }
}
