/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.obralix.ringtone.forphone;

class PlaceholderStub {
}
