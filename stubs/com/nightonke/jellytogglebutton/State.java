/*
 * Stand-in for the toggle library the app was built with (not served by any registry): the states
 * of a JellyToggleButton, at rest on either side or moving across.
 */
package com.nightonke.jellytogglebutton;

public enum State {
    LEFT, RIGHT, LEFT_TO_RIGHT, RIGHT_TO_LEFT
}
