/*
 * Spring transactional service that wraps a Hades GenericDao with get, save and delete calls that
 * accept null, plus a reflective lookup by username. The dao comes from the constructor or from
 * setDao and must be set before any other call. Each method checks its argument and skips the dao
 * when the argument is null.
 */
package com.branevel.examine.domain.utils.jpa;

import com.branevel.examine.domain.i18n.I18nHelper;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;
import org.synyx.hades.dao.GenericDao;
import org.synyx.hades.domain.AbstractPersistable;

@Component
@Transactional
@SuppressWarnings("unchecked")
public class GenericEntityService<PK extends Serializable, T extends AbstractPersistable<PK>, D extends GenericDao<T,PK>> {

	public static final Logger logger = LoggerFactory.getLogger(GenericEntityService.class);
	public static final String FIND_BY_USERNAME = "findByUsername";

	protected D dao;
	
	public GenericEntityService() {
		
	}
	
	public GenericEntityService(D dao) {
		this.dao = dao;
	}
	
	public T get(PK id) {
		
		T entity = null;
		// A null id returns null without touching the dao.
		if(id != null) {
			entity = dao.readByPrimaryKey(id);
		}
		return entity;
	}
	
	public T save(T entity) {
		
		T savedEntity = entity;
		if(entity != null) {
			PK id = entity.getId();
			if(id != null) {
				dao.readByPrimaryKey(id);
			}
			
			// The result of saveAndFlush is returned rather than the argument, so callers get the
			// dao's instance.
			savedEntity = dao.saveAndFlush(entity);
		}
		return savedEntity;
	}
	
	public void delete(T entity) {
		
		if(entity != null) {
			PK id = entity.getId();
			if(id != null) {
				entity = dao.readByPrimaryKey(id);
			}
			dao.delete(entity);
		}
	}
	
	public void delete(PK id) {
		
		if(id != null) {
			T obj = dao.readByPrimaryKey(id);
			// An id with no stored row does nothing and raises no error.
			if(obj != null) {
				dao.delete(obj);
			}
		}
	}
	
	public T getForUser(String username, Class<T> objCls) {
		
		T obj = null;
		
		try {
			// The method is looked up on the dao's runtime class, so only a public
			// findByUsername(String) is found. A result whose type is not objCls yields null, as
			// does any failure, which is logged.
			Method method = dao.getClass().getMethod(FIND_BY_USERNAME, new Class[] {String.class});
			if(method != null) {
				Object result = method.invoke(dao, username);
				if(result != null && objCls.isAssignableFrom(result.getClass())) {
					obj = objCls.cast(result);
				}
			}
			
		} catch (NoSuchMethodException e) {
			logger.warn(I18nHelper.str("could.not.find.method.with.name.on.class"), FIND_BY_USERNAME, dao.getClass().getName());
			
		} catch (InvocationTargetException e) {
			logger.error(I18nHelper.str("error.invoking.method"), e);
			
		} catch (IllegalAccessException e) {
			logger.error(I18nHelper.str("error.inoking.method"), e);
		}
		
		return obj;
	}

	public void setDao(D dao) {
		this.dao = dao;
	}
	
	public D getDao() {
		return dao;
	}
}
