/*
 * Empty package-private class; declares no fields, methods or constructors.
 */
package com.obralix.ringtone.forphone;

class ReservedSlotO {
}
