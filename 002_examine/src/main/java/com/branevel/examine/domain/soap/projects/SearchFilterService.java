/*
 * A transactional Spring component that saves, deletes and looks up search filters through
 * SearchFilterDao. Every public method runs in a transaction from the class-level annotation, and
 * null arguments are passed back or ignored instead of reaching the DAO.
 */
package com.branevel.examine.domain.soap.projects;

import com.branevel.examine.domain.dao.SearchFilterDao;
import com.branevel.examine.domain.projects.SearchFilter;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional
public class SearchFilterService
{
  @Autowired
  SearchFilterDao dao;


  /**
   * A null filter comes back unchanged; otherwise saveAndFlush writes it at once and the stored
   * instance is returned.
   */
  public SearchFilter save(SearchFilter filter)
  {
    SearchFilter savedFilter = filter;
    if(filter != null)
    {
      savedFilter = dao.saveAndFlush(filter);
    }
    return savedFilter;
  }

  public void delete(SearchFilter filter)
  {
    if(filter != null)
    {
      // delete the stored instance re-read by its id
      SearchFilter sf = dao.readByPrimaryKey(filter.getId());

      dao.delete(sf);
    }
  }


  public Collection<SearchFilter> getSearchFilters(String user)
  {
    return dao.findByUserName(user);
  }


  public SearchFilterDao getDao()
  {
    return dao;
  }

  public SearchFilter getFilter(Long id)
  {
    // A null id returns null without querying the DAO.
    return id != null ? dao.readByPrimaryKey(id) : null;
  }
}
