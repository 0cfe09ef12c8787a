/*
 * Holds one conversion's progress state as text rather than as a number.
 */
package net.obmevia.aws.api.entity;

/** One conversion of a video; progressstate "0" means done. */
public class Video {
    public String progressstate;

    public String getProgressstate() { return progressstate; }
}
