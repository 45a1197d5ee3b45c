package com.branevel.examine.domain.rest;

import com.branevel.examine.domain.i18n.I18nHelper;

import java.net.URI;

import javax.ws.rs.core.UriBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds URIs for {@link RestResource} instances.
 *
 */
public class ResourceUriBuilder {

    public static final Logger log = LoggerFactory
            .getLogger(ResourceUriBuilder.class);

    /**
     * Builds the uri for the specified resource.
     * 
     * @param resource
     *            - the resource to build the URI for.
     * @return the build URI instance of if resource is null then null.
     */
    public URI buildURI(RestResource resource) {
        URI uri = null;
        if (resource != null) {
            if (resource.isRootResource()) {
                uri = getRootUri(resource);
            } else {
                uri = buildUriForSubResource(resource);
            }
        }
        return uri;
    }

    protected URI buildUriForSubResource(RestResource resource) {
        String baseUrl = null;
        // The parent's base URL is only logged. The builder below starts from the resource's own
        // base URL.
        RestResource parentRes = resource.getParentResource();
        if (parentRes != null) {
            baseUrl = parentRes.getBaseUrl();
            log.debug(I18nHelper.str("got.base.url.for.subresource") ,baseUrl,resource.getName());
        }
        UriBuilder uriBuilder = UriBuilder.fromUri(resource.getBaseUrl());
        return processResource(uriBuilder, resource);
    }

    /**
     * Recursively processes the parent resources to build the URI
     * 
     * @param builder
     * @return
     */
    private URI processResource(UriBuilder builder, RestResource resource) {
        URI uri = null;
        RestResource parent = resource.getParentResource();
        String resUri = resource.getCurrentUri();

        if (parent == null) {
            uri = builder.path(resUri).buildFromMap(resource.getParamValues());
            log.debug(I18nHelper.str("root.resource.uri"),uri);
        } else {
            uri = processResource(builder, parent);
            log.debug(I18nHelper.str("got.uri.from.parent.resource"),uri);
            UriBuilder uriBuilder = getUriBuilder(uri, resUri);
            uri = uriBuilder.buildFromMap(resource.getParamValues());
            log.debug(I18nHelper.str("sub.resource.uri.after.parent.processing"),uri);
        }

        return uri;
    }

    /**
     * Checks for query params in the Uri and splits them if they exists
     * 
     * @param uri
     * @param resUri
     * @return
     */
    private UriBuilder getUriBuilder(URI uri, String resUri) {
        UriBuilder uriBuilder = null;
        int qIdx = resUri.indexOf("?");
        if (qIdx != -1) {
            log.debug(I18nHelper.str("uri.with.query.params"),resUri);
            String queryPath = resUri.substring(qIdx + 1);
            resUri = resUri.substring(0, qIdx);
            uriBuilder = UriBuilder.fromUri(uri).path(resUri);
            String[] params = queryPath.split("&");
            if (params != null) {
                for (String param : params) {
                    int eqIdx = param.indexOf("=");
                    String name = eqIdx == -1 ? param : param.substring(0, eqIdx);
                    // Only the first "=" splits, so "a=b=c" gives name "a" and value "b=c".
                    String value = eqIdx == -1 ? "" : param.substring(eqIdx + 1);
                    log.trace(I18nHelper.str("adding.query.param.with.value"),name,value);
                    uriBuilder.queryParam(name, value);
                }
            }

            log.debug(I18nHelper.str("uri.before.query.params.query.path.in.resource.uri"),resUri,queryPath);
        } else {
            uriBuilder = UriBuilder.fromUri(uri).path(resUri);
        }
        return uriBuilder;
    }

    /**
     * Builds the URI for a RestResource that is not a sub resource
     * 
     * @param resource
     * @return
     */
    private URI getRootUri(RestResource resource) {
        String baseUrl = resource.getBaseUrl();
        // The whole base URL is treated as a path here, followed by the resource URI and its
        // expanded parameters.
        URI uri = UriBuilder.fromPath(baseUrl)
                .path(resource.getCurrentUri())
                .buildFromMap(resource.getParamValues());
        log.debug(I18nHelper.str("built.uri.for.root.resource"),uri.toASCIIString(),resource.getName());
        return uri;
    }
}
