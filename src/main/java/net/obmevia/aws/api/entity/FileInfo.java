/*
 * Extends FsInfo with the size, version, change time and scan flags a browse listing gives for a
 * file.
 */
package net.obmevia.aws.api.entity;

/** A file of a browse listing. */
public class FileInfo extends FsInfo {
    public String lastmodifiedtime;
    public long size;
    public int headversion;
    public boolean isinfected, isprivacyrisk, isprivacysuspect;

    public String getLastmodifiedtime() { return lastmodifiedtime; }
    public long getSize() { return size; }
    public int getHeadversion() { return headversion; }
    public boolean getIsinfected() { return isinfected; }
    public boolean getIsprivacyrisk() { return isprivacyrisk; }
    public boolean getIsprivacysuspect() { return isprivacysuspect; }
    /**
     * Writes the isbackup flag inherited from FsInfo, which offers only a getter for it, so a
     * caller can mark a listed file as a backup.
     */
    public void setIsbackup(boolean isbackup) { this.isbackup = isbackup; }
}
