/*
 * Three build variants, chosen by AppContext.onCreate from the app_type string resource.
 */
package no.pelnora.m2circle.core.chatlibs;

public enum AppType {
	discreet, m2circle, tweetprivate
}
