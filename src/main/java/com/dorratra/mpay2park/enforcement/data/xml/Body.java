/*
 * Maps the SOAP body element for XStream; each response alias fills its matching field.
 */
package com.dorratra.mpay2park.enforcement.data.xml;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("soap:Body")
public class Body {
	@XStreamAlias("ns2:PlateInfoByPlateResponse")
	public PlateInfoResponse plateInfoResponse;
	
	@XStreamAlias("ns2:StallInfoResponse")
	public StallInfoResponse stallInfoResponse;
}
