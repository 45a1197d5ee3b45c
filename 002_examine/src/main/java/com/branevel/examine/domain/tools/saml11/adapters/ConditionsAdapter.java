/*
 * Builds the OpenSAML Conditions element for an assertion from the domain bean. The validity
 * window dates are set first, then each condition in the bean's list is mapped by its concrete
 * type. Only DoNotCache and AudienceRestriction conditions are produced; other Condition subtypes
 * in the list are passed over without error.
 */
package com.branevel.examine.domain.tools.saml11.adapters;

import com.branevel.examine.domain.tools.saml11.AudienceRestrictionCondition;
import com.branevel.examine.domain.tools.saml11.Condition;
import com.branevel.examine.domain.tools.saml11.DoNotCacheCondition;

import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.opensaml.saml1.core.Audience;
import org.opensaml.saml1.core.Conditions;

/**
 * Adapts {@link com.branevel.examine.domain.tools.saml11.Conditions} to {@link org.opensaml.saml1.core.Conditions}
 * 
 */
public class ConditionsAdapter extends AbstractSAMLAdapter {
	
	public ConditionsAdapter() {}
	
	/**
	 * Returns {@link org.opensaml.saml1.core.Conditions} from {@link com.branevel.examine.domain.tools.saml11.Conditions} bean 
	 * 
	 * @param conds {@link com.branevel.examine.domain.tools.saml11.Conditions}
	 * @return {@link org.opensaml.saml1.core.Conditions}
	 */
	public Conditions getCondition(com.branevel.examine.domain.tools.saml11.Conditions conds) {
		
		Conditions conditions = getSAMLObject(Conditions.DEFAULT_ELEMENT_NAME, Conditions.class);
	  
		//set not before date
		Date notBeforeDate = conds.getNotBeforeDate();
		// Either bound may be null, which leaves that side of the validity window open. The dates
		// are converted through their epoch milliseconds.
		if (notBeforeDate != null) {
			conditions.setNotBefore(new DateTime(notBeforeDate.getTime()));
		}
		
		//set not on or after date
		Date notOnOrAfterDate = conds.getNotOnOrAfterDate();
		if (notOnOrAfterDate != null) {
			conditions.setNotOnOrAfter(new DateTime(notOnOrAfterDate.getTime()));
		}
		
		List<Condition> conditionList = conds.getConditions();
		
		// The bean's condition list must be non-null. Within each OpenSAML condition list, the
		// order follows the bean's order.
		for (Condition cond : conditionList){
			if (cond instanceof DoNotCacheCondition) {
				// DoNotCache carries no data, so an empty element is built and added for each
				// occurrence, duplicates included.
				org.opensaml.saml1.core.DoNotCacheCondition doNotCacheCondition = getSAMLObject(org.opensaml.saml1.core.DoNotCacheCondition.DEFAULT_ELEMENT_NAME, org.opensaml.saml1.core.DoNotCacheCondition.class);
				conditions.getDoNotCacheConditions().add(doNotCacheCondition);
			
			} else if (cond instanceof AudienceRestrictionCondition) {
				org.opensaml.saml1.core.AudienceRestrictionCondition audienceRestrictionCondition = getSAMLObject(org.opensaml.saml1.core.AudienceRestrictionCondition.DEFAULT_ELEMENT_NAME, org.opensaml.saml1.core.AudienceRestrictionCondition.class);
				
				List<String> audienceList = ((AudienceRestrictionCondition)cond).getAudienceList();
				
				// Each audience string becomes one Audience URI inside a single restriction, so
				// [a, b] gives one AudienceRestrictionCondition with two Audience children.
				for (String aud : audienceList) {
					Audience audience = getSAMLObject(Audience.DEFAULT_ELEMENT_NAME, Audience.class);
					
					audience.setUri(aud);
					
					audienceRestrictionCondition.getAudiences().add(audience);
				}
				conditions.getAudienceRestrictionConditions().add(audienceRestrictionCondition);
			}
		}

		return conditions;
	}

}
