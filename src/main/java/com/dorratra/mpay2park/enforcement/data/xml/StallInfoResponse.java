/*
 * Maps the stall response; each repeated stallInfos element becomes one StallInfo, with no wrapper
 * element.
 */
package com.dorratra.mpay2park.enforcement.data.xml;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;

@XStreamAlias("ns2:StallInfoResponse")
public class StallInfoResponse {
	@XStreamImplicit(itemFieldName="stallInfos")
	public ArrayList<StallInfo> stallInfos;
}
