/* Stand-in for the Cauly SDK's ad settings. */
package com.cauly.android.ad;

public class AdInfo {
	public void initData(String appCode, String adType, String gender, String age, String gps,
			String effect, String dynamicReload, int reloadInterval, boolean threadPriority) {
	}
}
