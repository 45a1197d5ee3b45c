package com.branevel.examine.domain.users;

import com.branevel.examine.config.ConfigUtil;
import com.branevel.examine.domain.i18n.I18nHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.simple.SimpleJdbcDaoSupport;

/**
 * Class which retrieves the users from the db. 
 * 
 *
 */
public class UsersRetriever extends SimpleJdbcDaoSupport {
	/** Logger for the class. */
	public static final Logger logger = LoggerFactory.getLogger(UsersRetriever.class);
	
	/** Query to retrieve users from the Users table. */
	public static final String QUERY_GET_USERS = "select username from Users";
	
	/** Query column containing username. */
	public static final String COL_USER_NAME = "username";
	
	/**
	 * Constructor which sets the datasource for the DAO.
	 */ 
	public UsersRetriever() { 
		// The bean is looked up by the name "dataSource". If it is missing or not a DataSource,
		// nothing is set and getUsers has no template to query with.
		Object ds = ConfigUtil.get().getBean("dataSource");
		if(ds != null && ds instanceof DataSource) {
			setDataSource((DataSource) ds);
		}
	}
	
	/**
	 * Get the collection of users in the database Users table.
	 * 
	 * @return Collection of users currently in the DB. 
	 */
	public Collection<String> getUsers() {
		Collection<String> users = new ArrayList<String>();
		String query = QUERY_GET_USERS;
		String user = null;
		
		List<Map<String, Object>> result = getSimpleJdbcTemplate().queryForList(query);
		// An empty table gives an empty collection, never null.
		if(result != null && !result.isEmpty()) {
			for(Map<String, Object> row : result) {
				// A null username in a row is added as null.
				user = (String) row.get(COL_USER_NAME);
				users.add(user);
			}
		}
		
		logger.debug(I18nHelper.str("retrieved.users.from.db"), users.size());
		
		return users;
	}
	
}
