package com.branevel.examine.domain.wsdl;

import javax.wsdl.Definition;

/**
 * 
 * <p>A base interface that defines a contract for objects that can build WSDL
 * Definitions via a String-based uri.  Typical implementations include
 * HttpWsdlDefinitionBuilder and FileWsdlDefinitionBuilder, which provide such
 * I/O support.
 * 
 */
public interface IWsdlDefinitionBuilder {

    /**
     * Implementations decide how uri is interpreted, for example as a file path or an HTTP
     * address.
     */
    public Definition getDefinition(String uri);
}
