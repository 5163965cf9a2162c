/*
 * Empty class with no members or behaviour of its own.
 */
package com.obralix.ringtone.forphone;

class PlaceholderHolder {

}
