// Stand-in for the obfuscated DroidParts application base (org.droidparts.a_2).
// Hands on to org.droidparts.AbstractApplication (droidparts 2.9.6), which sets up injection.
package org.droidparts;

public abstract class a_2 extends AbstractApplication {
}
