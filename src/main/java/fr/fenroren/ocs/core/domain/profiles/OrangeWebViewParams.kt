/*
 * Carries a URL and a request body as plain strings.
 */
package fr.fenroren.ocs.core.domain.profiles

class OrangeWebViewParams(val url: String, val body: String)
