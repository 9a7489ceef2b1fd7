// Stand-in for Google's mobile ads AdRequest: no ad server is reachable here, so a request carries nothing.
package com.google.android.gms.ads;

public class AdRequest {
	public static final int GENDER_FEMALE = 2;

	public static class Builder {
		public Builder setGender(int gender) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
