// Stands in for the P2P camera SDK's LAN search entry (com.tutk.IOTC.st_LanSearchInfo).
package com.tutk.IOTC;

public class st_LanSearchInfo
{
	public String UID;
	public String IP;
	public int port;
}
