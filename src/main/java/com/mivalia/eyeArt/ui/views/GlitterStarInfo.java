/*
 * Per-star state: image coordinates, bitmap index, facing direction and display flags.
 */
package com.mivalia.eyeArt.ui.views;

public class GlitterStarInfo {
    float xCoordinate;
    float yCoordinate;
    int starIndex;
    float directionX;
    float directionY;
    float directionZ;
    boolean hasShowOnce;
    boolean isHighLight;
}
