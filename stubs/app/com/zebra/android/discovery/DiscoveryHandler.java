// Stand-in for the Zebra printer SDK (not served by any registry here): discovery callbacks.
package com.zebra.android.discovery;

public interface DiscoveryHandler {
    void foundPrinter(DiscoveredPrinter printer);

    void discoveryFinished();

    void discoveryError(String message);
}
