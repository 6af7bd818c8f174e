/*
 * Root XStream mapping for a SOAP envelope, wrapping the Body element.
 */
package com.dorratra.mpay2park.enforcement.data.xml;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("soap:Envelope")
public class Envelope {
	@XStreamAlias("soap:Body")
	public Body body;
}
