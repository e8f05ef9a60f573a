/* Stand-in for the AdMob SDK's banner size. */
package com.google.ads;

public class AdSize {
	/**
	 * Carries no dimensions, unlike AdMob's BANNER, which is 320x50.
	 */
	public static final AdSize BANNER = new AdSize();
}
