/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.obdarix.app.ble;

class PuffThread$1 {
}
