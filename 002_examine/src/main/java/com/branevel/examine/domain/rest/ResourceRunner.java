package com.branevel.examine.domain.rest;

import com.branevel.examine.domain.i18n.I18nHelper;
import com.branevel.examine.domain.users.UserUtils;

import java.util.concurrent.Callable;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Invokes a resource with the client on a worker thread. Both the client and the resource must be
 * set before call().
 */
public class ResourceRunner implements Callable<RestExecutionResult> {

    public static final Logger log = LoggerFactory
            .getLogger(ResourceRunner.class);

    private RestClient client;

    private RestResource resource;

    @Override
    public RestExecutionResult call() throws Exception {
            log.info(I18nHelper.str("invoking.rest.resource.using.client"),resource.getName());
            // The run-as user is set before invoking, so the request runs as the project owner.
            updateCurrentUser();
            return client.invoke(resource);
    }

    /**
     * Sets the project owner, if any, as the run-as user of the current
     * thread.
     */
    private void updateCurrentUser() {
        // Without a project or with an empty owner, the thread's run-as user is cleared.
        String owner = null;
        // use the owner of the project if there is one
        RestProject proj = resource.getRestProject();
        if (proj != null) {
            owner = proj.getProjectDetail().getOwner();
            if (StringUtils.isNotEmpty(owner)) {
                log.debug(I18nHelper.str("setting.current.resource.runner.user.as"),owner);
                UserUtils.setRunAsUser(owner);//set the owner as the user
            }
        }
        if (StringUtils.isEmpty(owner)) {
            UserUtils.setRunAsUser(null);//clear any user left on this thread
        }
    }

    /**
     * @param client
     *            the client to set
     */
    public void setClient(RestClient client) {
        this.client = client;
    }

    public RestResource getResource() {
        return resource;
    }

    public void setResource(RestResource resource) {
        this.resource = resource;
    }

}
