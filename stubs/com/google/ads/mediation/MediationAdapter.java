// STAND-IN for the ads SDK's mediation adapter type, which ll looks up by name.
package com.google.ads.mediation;

/**
 * This interface is empty here; the SDK's interface is generic and declares destroy and
 * parameter-type getters.
 */
public interface MediationAdapter {
}
