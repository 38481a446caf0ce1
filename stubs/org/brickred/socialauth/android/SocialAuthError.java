// Stand-in for the SocialAuth SocialAuthError: an error reported by sign-in or sharing.
package org.brickred.socialauth.android;

/**
 * Unlike the library's error, this one carries no message or cause.
 */
public class SocialAuthError extends Exception {
}
