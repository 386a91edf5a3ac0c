/*
 * Selects what TrafficLayer shows: traffic, the car-sharing area, or both.
 */
package de.rendavia.mticket.response;

enum LayerMode {
    TRAFFIC, CAR2GO_AREA, CAR2GO_AREA_AND_TRAFFIC;
}
