/*
 * Extends FsInfo with the name, tree size and sharing flag a browse listing gives for a folder.
 */
package net.obmevia.aws.api.entity;

/** A folder of a browse listing; treesize is the size of its whole tree. */
public class FolderInfo extends FsInfo {
    public String name;
    public long treesize;
    public boolean issharing;

    public String getName() { return name; }
    public long getTreeSize() { return treesize; }
    public boolean getIssharing() { return issharing; }
}
