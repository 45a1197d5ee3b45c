package com.branevel.examine.domain.soap.tests.assertions;

/**
 * Enumerates the fault codes that can be returned by a SOAP 1.1 endpoint.
 */
public enum Soap11FaultCodes {

    Client,
    Server,
    VersionMismatch,
    MustUnderstand

}
