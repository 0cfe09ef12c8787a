/*
 * Builds a BrowseFolderResponse in one pass. current points at the entry being filled and switches
 * at each entry's start tag. The depth in path, not element names alone, decides whether a name is
 * a top-level field, an entry or an entry's field.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.Attribute;
import net.obmevia.aws.api.entity.BrowseFolderResponse;
import net.obmevia.aws.api.entity.FileInfo;
import net.obmevia.aws.api.entity.FolderInfo;
import net.obmevia.aws.api.entity.FsInfo;

import org.xml.sax.Attributes;

/**
 * Reads folder/browse: parent, owner, totalcount, parentfolder and selffolder (folder elements),
 * then one folder{...} or file{...} per entry (id, display, name, attribute{creationtime,
 * lastaccesstime, lastwritetime}, createdtime, contributor, contributornickname, markid,
 * isgroupaware, isencrypted, isowner, isbackup, isorigdeleted, ispublic; a folder also issharing
 * and treesize, a file lastmodifiedtime, size, headversion, isinfected, isprivacyrisk,
 * isprivacysuspect).
 */
public class BrowseFolder extends ResponseHandler<BrowseFolderResponse> {
    /**
     * The entry whose child values are being read; it is cleared when the entry's end tag arrives,
     * so values outside any entry are dropped.
     */
    private FsInfo current;

    public BrowseFolder() {
        super(new BrowseFolderResponse());
    }

    @Override
    protected void start(String name, Attributes attributes) {
        // At any other depth, only an attribute element inside an entry does something: it gives
        // the entry a fresh Attribute before its time children arrive.
        if (path.size() != 2) {
            if (name.equals("attribute") && current != null) current.attribute = new Attribute();
            return;
        }
        // At path size 2, each entry type gets a new object that is linked into the response at
        // once and becomes current; other names at this depth start nothing.
        switch (name) {
            case "folder": response.folderList.add((FolderInfo) (current = new FolderInfo())); break;
            case "file": response.fileList.add((FileInfo) (current = new FileInfo())); break;
            case "parentfolder": response.parentFolder = (FolderInfo) (current = new FolderInfo()); break;
            case "selffolder": response.selfFolder = (FolderInfo) (current = new FolderInfo()); break;
        }
    }

    @Override
    protected void end(String name, String text) {
        // At path size 2, parent, owner and totalcount are top-level values, and any other end tag
        // there, such as that of a file or folder, closes current.
        if (path.size() == 2) {
            if (name.equals("parent")) response.parent = text;
            else if (name.equals("owner")) response.owner = text;
            else if (name.equals("totalcount")) response.totalcount = toInt(text, 0);
            else current = null;
        } else if (parent().equals("attribute")) {
            // Time values are matched against the enclosing attribute element rather than by
            // depth, and only when an entry is open.
            if (current != null) time(current.attribute, name, text);
        } else if (path.size() == 3 && current != null) {
            // Only direct children of an entry at path size 3 are filled; deeper elements other
            // than the attribute's children are ignored.
            fill(current, name, text);
        }
    }

    /**
     * Names shared by folders and files are handled first and return at once; the names left over
     * are matched by the entry's runtime type.
     */
    static void fill(FsInfo e, String name, String text) {
        switch (name) {
            case "id": e.id = text; return;
            case "display": e.display = text; return;
            case "createdtime": e.createdtime = text; return;
            case "contributor": e.contributor = text; return;
            case "contributornickname": e.contributornickname = text; return;
            case "markid": e.markid = text; return;
            case "isgroupaware": e.isgroupaware = toInt(text, 0); return;
            case "isencrypted": e.isencrypted = toBool(text); return;
            case "isowner": e.isowner = toBool(text); return;
            case "isbackup": e.isbackup = toBool(text); return;
            case "isorigdeleted": e.isorigdeleted = toBool(text); return;
            case "ispublic": e.ispublic = toBool(text); return;
        }
        // A folder entry takes name, issharing and treesize here; for example, a treesize of
        // "2048" becomes the long 2048.
        if (e instanceof FolderInfo) {
            FolderInfo f = (FolderInfo) e;
            if (name.equals("name")) f.name = text;
            else if (name.equals("issharing")) f.issharing = toBool(text);
            else if (name.equals("treesize")) f.treesize = toLong(text);
        } else {
            // Any FsInfo that is not a FolderInfo is cast to FileInfo; only those two types are
            // created by start.
            FileInfo f = (FileInfo) e;
            switch (name) {
                case "lastmodifiedtime": f.lastmodifiedtime = text; break;
                case "size": f.size = toLong(text); break;
                case "headversion": f.headversion = toInt(text, 0); break;
                case "isinfected": f.isinfected = toBool(text); break;
                case "isprivacyrisk": f.isprivacyrisk = toBool(text); break;
                case "isprivacysuspect": f.isprivacysuspect = toBool(text); break;
            }
        }
    }
}
