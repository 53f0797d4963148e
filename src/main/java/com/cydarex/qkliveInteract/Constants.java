/*
 * Final class with no members; it declares no constants or behavior.
 */
package com.cydarex.qkliveInteract;

public final class Constants {
}
