/*
 * Plain record for one server entry; toString prints every field, including longintime, which
 * defaults to 0.
 */
package com.fenrenor.data;

public class ServerInfo {
	public String ip;
	public int port;
	public int status;
	public String name;
	public int sid;
	public long longintime = 0;

	public String toString() {
		return "ServerInfo [ip=" + ip + ", port=" + port + ", status=" + status
				+ ", name=" + name + ", sid=" + sid + ", longintime="
				+ longintime + "]";
	}


}
