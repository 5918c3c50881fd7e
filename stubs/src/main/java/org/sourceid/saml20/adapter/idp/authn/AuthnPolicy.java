/* Stand-in for the identity server SDK, which is not to be had here: only what the plug-ins and the example host call. */
package org.sourceid.saml20.adapter.idp.authn;

/** Named only by the adapters' deprecated lookupAuthN; the host never builds one. */
public class AuthnPolicy {
}
