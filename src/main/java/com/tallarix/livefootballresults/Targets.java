/*
 * Names the two builds the shared code can be compiled for.
 */
package com.tallarix.livefootballresults;

/**
 * The builds this code serves; Target.target picks one.
 */
public enum Targets {
    VIETNAM, WORLDCUP
}
