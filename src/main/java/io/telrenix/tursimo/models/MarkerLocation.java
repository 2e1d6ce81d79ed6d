/*
 * Holds the x and y pixel margins of the map marker as an immutable pair set in the constructor.
 */
package io.telrenix.tursimo.models;

/**
 * Pixel position of the marker over the static map: x is the left margin, y the top margin.
 */
public class MarkerLocation {
    private final int x;
    private final int y;

    public MarkerLocation(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
