/*
 * Callback that RespirationVisualiser invokes every animation step, passing true while samples
 * rise.
 */
package com.RENRIREL.herzservice.CustomViews;

public interface PhaseListener {
    void onPhaseChanged(boolean toInhale);
}
