/*
 * Saves, deletes and loads REST resources through the DAO, with every public method running in a
 * transaction. After each save it stamps the owning project's last-modified date and updates the
 * project, but only when a project service is wired.
 */
package com.branevel.examine.domain.rest;

import com.branevel.examine.domain.dao.RestResourceDao;
import com.branevel.examine.domain.i18n.I18nHelper;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional
public class RestResourceService {
    public static final Logger log = LoggerFactory.getLogger(RestResourceService.class);

	@Autowired
	RestResourceDao dao;
	/**
	 * An optional dependency: when it is absent, saves still happen but the project is not
	 * touched.
	 */
	@Autowired(required=false)
	RestProjectsService projectsService;

	
	/**
	 * Updates or saves the resource instance
	 */
	public RestResource saveResource(RestResource resource) {
		RestResource newRes = resource;
	
		// A null resource is returned as is, with no database call.
		if (resource != null) {
			if (resource.getId() != null) {
		    	log.debug(I18nHelper.str("updating.restresource.with.id"), resource.getId());
		    	dao.readByPrimaryKey(resource.getId());
			}
			newRes = dao.saveAndFlush(resource);
			// The project is read from the saved copy; for a subresource, that is the root's
			// project.
			RestProject proj = newRes.getRestProject();
			if (proj != null && projectsService != null) {
				proj.getProjectDetail().setLastModifiedDate(new Date());
				log.debug(I18nHelper.str("updating.restproject.following.resource.update"),
						proj.getProjectDetail().getName());
				projectsService.updateProject(proj);
			}	
		}
		return newRes;
	}

	/**
	 * Removes the given entity from the database. If the instance is not persisted to database,
	 * this operation does nothing.
	 */
	public void deleteResource(RestResource resource) {
		// Null input is ignored, and an unsaved instance only logs a warning. A saved resource is
		// reloaded by id first, so the delete acts on the instance loaded in this transaction.
		if (resource != null) {
			Long id = resource.getId();
			if(id != null) {
				RestResource res = dao.readByPrimaryKey(id);
				if (res != null) {
					// The cascade on RestResource also removes its subresources, request, response
					// and test case.
					dao.delete(res);

					log.info(I18nHelper.str("deleted.restresource.entity.with.id.from.db"), id);
				} else {
					log.warn(I18nHelper.str("could.not.find.a.restresource.instance.with.id.to.delete"), id);
				}
			}
			else {
				log.warn(I18nHelper.str("cannot.delete.entity.because.it.is.not.persisted.yet"));						
			}			
		}
	}
	
	
	public RestResource getResource(Long id) {
		
		return dao.readByPrimaryKey(id);
	}
}
