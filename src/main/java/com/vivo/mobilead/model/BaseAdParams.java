package com.vivo.mobilead.model;

/**
 * What every ad is created with: the position id that the server knows its ads by.
 */
public class BaseAdParams {
    /**
     * This value is never checked here, so a null or empty id is passed on as given.
     */
    private final String positionId;

    public BaseAdParams(String positionId) {
        this.positionId = positionId;
    }

    public String getPositionId() {
        return positionId;
    }
}
