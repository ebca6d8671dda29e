/*
 * Adds nothing to BaseAdParams beyond the position id.
 */
package com.vivo.mobilead.interstitial;

import com.vivo.mobilead.model.BaseAdParams;

public class InterstitialAdParams extends BaseAdParams {

    public InterstitialAdParams(String positionId) {
        super(positionId);
    }
}
