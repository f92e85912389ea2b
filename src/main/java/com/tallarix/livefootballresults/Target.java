/*
 * Fixes the build's target at compile time; the fragments branch on it.
 */
package com.tallarix.livefootballresults;

public class Target {
    public static final Targets target = Targets.VIETNAM;

}
