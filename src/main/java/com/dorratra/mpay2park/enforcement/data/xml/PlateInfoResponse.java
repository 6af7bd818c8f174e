/*
 * Maps the plate lookup response; each repeated plateInfo element becomes one PlateInfo, with no
 * wrapping list element.
 */
package com.dorratra.mpay2park.enforcement.data.xml;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;

@XStreamAlias("ns2:PlateInfoByPlateResponse")
public class PlateInfoResponse {
	@XStreamImplicit(itemFieldName="plateInfo")
	public ArrayList<PlateInfo> plateInfos;
}
