// Stand-in for ksoap2 (not served by any registry here): one named value of a SOAP request.
package org.ksoap2.serialization;

public class PropertyInfo {
    public String name;
    public Object value;
}
