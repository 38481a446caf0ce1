// Stand-in for the SocialAuth SocialAuthListener: what a status update reports.
package org.brickred.socialauth.android;

public interface SocialAuthListener<T> {
	void onExecute(String provider, T t);

	void onError(SocialAuthError error);
}
