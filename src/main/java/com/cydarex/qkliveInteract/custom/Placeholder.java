/*
 * Empty package-private class with no fields or methods of its own.
 */
package com.cydarex.qkliveInteract.custom;

class Placeholder {
}
