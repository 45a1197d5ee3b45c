/*
 * Lists three keystore formats whose toString gives the KeyStore type name.
 */
package com.branevel.examine.domain.security.keystore;

public enum KeyStoreType{
	JKS("JKS"),
	JCEKS("JCEKS"),
	PKCS12("PKCS12");
	
	String name;
	
	private KeyStoreType(String name){
		this.name=name;
	}
	
	@Override
	public String toString(){
		return name;
	}
}
