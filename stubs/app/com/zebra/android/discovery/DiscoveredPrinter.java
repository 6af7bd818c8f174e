// Stand-in for the Zebra printer SDK (not served by any registry here): a printer found by discovery.
package com.zebra.android.discovery;

public class DiscoveredPrinter {
    public final String address;

    public DiscoveredPrinter(String address) {
        this.address = address;
    }
}
