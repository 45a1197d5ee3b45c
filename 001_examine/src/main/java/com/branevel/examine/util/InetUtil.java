/*
 * Collects this machine's IPv4 addresses by walking every network interface, skipping loopback and
 * virtual ones, and keeping each address that is not loopback and whose text has no colon.
 * Progress is reported through an SLF4J logger and standard output, and a main method prints the
 * collected list.
 */
package com.branevel.examine.util;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InetUtil {

    public static final Logger logger =  LoggerFactory.getLogger(InetUtil.class);

	
	/**
	 * Retrieve the list of non-loopback IPv4 addresses of the
	 * non-loopback, non-virtual network interfaces of this machine.
	 * @return the selected addresses; empty if none are found or on error
	 */
	public static List<InetAddress> getLocalMachineIpAddress() {
		List<InetAddress> ipAddresses = new ArrayList<InetAddress>();
		// A SocketException anywhere in the walk ends it and returns whatever was already
		// collected.
		try {
			Enumeration<NetworkInterface> ifaces =
					NetworkInterface.getNetworkInterfaces();
			while (ifaces.hasMoreElements()) {
				NetworkInterface iface = ifaces.nextElement();
				if (!iface.isLoopback() && !iface.isVirtual()) {
					logger.debug("Getting InetAddress for Interface:"+iface.getDisplayName());
					Enumeration ips = iface.getInetAddresses();
					while (ips.hasMoreElements()) {
						InetAddress ia = (InetAddress) ips.nextElement();
						// getCanonicalHostName may perform a reverse name lookup for each address.
						System.out.println(ia.getCanonicalHostName()+" "+ ia.getHostAddress());
						// IPv6 host addresses are written with colons, so this test keeps only
						// IPv4 ones.
						if (!ia.isLoopbackAddress() && !ia.getHostAddress().contains(":")) {
							ipAddresses.add(ia);
							logger.info("Selecting Local Machine IP Address: "+ia.getHostAddress());
						}
					}
				} else {
					logger.debug("Ignoring interface: {}; Type: {}", iface.getDisplayName(), (iface.isLoopback()?"Loopback":(iface.isVirtual() ? "Virtual" : "Unknown")));
				}
			}
		} catch (SocketException e)	{
			logger.error("Error obtaining IP Address", e);
		}
		return ipAddresses;
	}
	
	
	public static void main(String[] args) {
		List<InetAddress> address = InetUtil.getLocalMachineIpAddress();
		for (InetAddress addres: address) {
            System.out.println("Local Machine IP Address: "+addres.getHostAddress());
		}
        // With no colon, "http" parses as a relative URI whose path is "http" itself.
        System.out.println("http uri = " + URI.create("http").getPath());
	}
}
