/*
 * Checks whether at least one host in a comma-separated list accepts an HTTP connection, trying
 * the hosts in order and stopping at the first success.
 */
package com.g1.util;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ConnectionTester {

	public static boolean testAddresses(String addresses, String defaultPort) {
		
		boolean successful = false;
		
		List<String> addressList = parseAddresses ( addresses );
		for (String address : addressList) {
			if (test(address, defaultPort)) {
				successful = true;
				break;
			}
		}
		return successful;
	}

	private static boolean test(String address, String defaultPort) {
		URL url = null;
		HttpURLConnection connection = null;
		try {
			String hostAndPort = address.contains(":") ? address : address + ":" + defaultPort;
			url = new URL("http://" + hostAndPort);
			connection = (HttpURLConnection) url.openConnection();
			// connect only opens the connection, with a 100 ms timeout; no response is read, so
			// any reachable listener counts as a success.
			connection.setConnectTimeout(100);
			connection.connect();
			return true;
		} catch (Exception e) {
			System.out.println("Test connection failed. Unable to connect to url [" + url + "]: " + e.getMessage());
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static List<String> parseAddresses(String addresses) {
		List<String> addressList = Collections.emptyList();
		// A null list gives an empty list, so testAddresses returns false.
		if (addresses != null) {
			String[] tokens = addresses.split("[,]");
			addressList = Arrays.asList(tokens);
		}
		return addressList;
	}
	
	public static void main(String[] args) throws Exception {
		
		// Expects the address list as the first argument and the default port as the second.
		if ( !testAddresses(args[0], args[1]) ) {
			System.out.println("Unsuccessful");
		}
		else {
			System.out.println("Successful");
		}
		
	}
}
