/*
 * Package-private class with no members beyond an empty constructor.
 */
package com.jalvedex.view;

class EmptyMarkerTwo {
    EmptyMarkerTwo() {
    }
}
