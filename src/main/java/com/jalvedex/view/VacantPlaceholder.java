/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.jalvedex.view;

class VacantPlaceholder {
}
