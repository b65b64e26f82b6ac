// Stand-in for the Umeng update SDK answer (no update is ever found, so none is given).
package com.umeng.update;

public class UpdateResponse {
	public boolean hasUpdate;
	public String version;
	public String updateLog;
	public String path;
}
