/*
 * Declares an empty package-private class that has no fields or methods.
 */
package com.garveria.contracker.ui.widget.timer;

class TimerMarker {}
