/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.nortaro.ontz;

class ChildHolder {
    }
