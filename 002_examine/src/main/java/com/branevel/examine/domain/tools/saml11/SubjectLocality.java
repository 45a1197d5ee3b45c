package com.branevel.examine.domain.tools.saml11;

/**
 * Where the subject authenticated from: its DNS name and IP address, either of which may be null.
 */
public class SubjectLocality {
    String dnsAddress;
    String ipAddress;

    public String getDnsAddress() {
        return dnsAddress;
    }

    public void setDnsAddress(String dnsAddress) {
        this.dnsAddress = dnsAddress;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }
}
