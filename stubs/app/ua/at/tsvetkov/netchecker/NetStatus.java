// Stand-in for NetChecker (not served by any registry here): the result of a connection check.
package ua.at.tsvetkov.netchecker;

public enum NetStatus {
    NET_OK, NOT_DEFINED_YET, NO_CONNECTION, CONNECTION_FAILED
}
