// Stand-in for ksoap2 (not served by any registry here): writes a SOAP 1.1 envelope around the
// output object and holds the reply's Body content in bodyIn.
package org.ksoap2.serialization;

public class SoapSerializationEnvelope {
    public static final int VER11 = 110;
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public final int version;
    public Object bodyOut;
    public Object bodyIn;

    public SoapSerializationEnvelope(int version) {
        this.version = version;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    public String toXml() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>");
        if (bodyOut instanceof SoapObject) {
            SoapObject soapObject = (SoapObject) bodyOut;
            xml.append("<").append(soapObject.name).append(" xmlns=\"").append(escape(soapObject.namespace)).append("\">");
            for (PropertyInfo property : soapObject.properties) {
                xml.append("<").append(property.name).append(">").append(escape(String.valueOf(property.value)))
                        .append("</").append(property.name).append(">");
            }
            xml.append("</").append(soapObject.name).append(">");
        }
        return xml.append("</soap:Body></soap:Envelope>").toString();
    }

    public void parseResponse(String xml) {
        int start = xml.indexOf('>', xml.indexOf("Body")) + 1;
        int end = xml.lastIndexOf("</", xml.lastIndexOf("Body"));
        // bodyIn becomes the raw XML inside Body as a String, or the whole reply when no Body is
        // found, where ksoap2 parses it into a SoapObject or SoapPrimitive.
        bodyIn = start > 0 && end >= start ? xml.substring(start, end).trim() : xml;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
