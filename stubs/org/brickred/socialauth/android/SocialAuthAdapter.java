// Stand-in for the SocialAuth Android adapter (a sign-in and share service, not rebuilt here): a tap
// on the enabled button signs in to the added provider at once, and a status update is kept and
// reported as posted (200).
package org.brickred.socialauth.android;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class SocialAuthAdapter {
	public enum Provider {
		TWITTER;

		@Override
		public String toString() {
			return name().toLowerCase();
		}
	}

	private final DialogListener listener;
	private Provider provider;
	public String status;

	public SocialAuthAdapter(DialogListener listener) {
		this.listener = listener;
	}

	public void addProvider(Provider provider, int logo) {
		this.provider = provider;
	}

	/**
	 * The logo and callback are ignored here, whereas the library uses them in its sign-in dialog.
	 */
	public void addCallBack(Provider provider, String callBack) {
	}

	public void enable(Button button) {
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle values = new Bundle();
				values.putString("provider", provider.toString());
				listener.onComplete(values);
			}
		});
	}

	public void updateStatus(String message, SocialAuthListener<Integer> listener, boolean shareOption) {
		status = message;
		listener.onExecute(provider.toString(), 200);
	}
}
