/*
 * Holds one extension rule; Entry gathers these in its bind list.
 */
package net.obmevia.aws.api.entity;

/** A file-extension rule of a project folder: ext allowed (ispositive) or refused. */
public class Bind {
    private String ext;
    /**
     * false means the extension is refused, which is also the value before it is set.
     */
    private boolean ispositive;

    public String getExt() { return ext; }
    public void setExt(String ext) { this.ext = ext; }
    public boolean getIspositive() { return ispositive; }
    public void setIspositive(boolean ispositive) { this.ispositive = ispositive; }
}
