package com.branevel.examine.domain.users;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetails;
import org.synyx.hades.domain.AbstractPersistable;

/**
 * The application user. The row in the user table is the Spring Security principal itself: it
 * carries the credentials, the account flags and the roles (see {@link Roles}), as well as the
 * profile data shown and edited in the UI.
 * 
 * @see ExamineUserDetailsManager
 */
@Entity
public class ExamineUser extends AbstractPersistable<Long> implements UserDetails {

	private static final long serialVersionUID = 1L;

	private String username;

	private String password;

	private boolean enabled;

	private boolean accountNonExpired;

	private boolean accountNonLocked;

	private boolean credentialsNonExpired;

	/** Role names, e.g. ROLE_USER. */
	@ElementCollection(fetch = FetchType.EAGER)
	private Set<String> roles = new HashSet<String>();

	private String fullName;

	private String emailAddress;

	private String organization;

	private String jabberId;

	@Temporal(TemporalType.TIMESTAMP)
	private Date lastLoginTime;

	/**
	 * No-argument constructor required by JPA to instantiate the entity.
	 */
	public ExamineUser() {
	}

	/**
	 * Creates a user with the credentials, flags and roles of the given Spring Security user.
	 */
	public ExamineUser(User user) {
		setUser(user);
	}

	/**
	 * Replaces the credentials, the account flags and the roles with those of the given user. The
	 * profile data is kept.
	 */
	public void setUser(User user) {
		this.username = user.getUsername();
		this.password = user.getPassword();
		this.enabled = user.isEnabled();
		this.accountNonExpired = user.isAccountNonExpired();
		this.accountNonLocked = user.isAccountNonLocked();
		this.credentialsNonExpired = user.isCredentialsNonExpired();
		this.roles.clear();
		for (GrantedAuthority authority : user.getAuthorities()) {
			this.roles.add(authority.getAuthority());
		}
	}

	@Override
	public Collection<GrantedAuthority> getAuthorities() {
		return AuthorityUtils.createAuthorityList(roles.toArray(new String[roles.size()]));
	}

	@Override
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	@Override
	public String getPassword() {
		return password;
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public boolean isAccountNonExpired() {
		return accountNonExpired;
	}

	@Override
	public boolean isAccountNonLocked() {
		return accountNonLocked;
	}

	@Override
	public boolean isCredentialsNonExpired() {
		return credentialsNonExpired;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public String getOrganization() {
		return organization;
	}

	public void setOrganization(String organization) {
		this.organization = organization;
	}

	public String getJabberId() {
		return jabberId;
	}

	public void setJabberId(String jabberId) {
		this.jabberId = jabberId;
	}

	public Date getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(Date lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}
}
