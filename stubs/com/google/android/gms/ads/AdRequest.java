// Stand-in for the ads SDK's ad request. The ad service is not rebuilt: a request carries nothing.
package com.google.android.gms.ads;

public class AdRequest {
	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
