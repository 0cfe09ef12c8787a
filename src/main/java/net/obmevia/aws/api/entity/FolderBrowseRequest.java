/*
 * Builds the browse XML request: the constructor sets the keys every browse carries, and the
 * setters add paging and time-range keys afterwards through put.
 */
package net.obmevia.aws.api.entity;

/**
 * folder/browse: the folders and files in parent. sort: 1 by name, 2 by last change, 3 none (sortdesc
 * 1: descending); a page (pageno from 1, pagesize) only when pageenable; starttime/endtime (epoch
 * seconds) limit to entries changed then.
 */
public class FolderBrowseRequest extends XmlRequest {
    public FolderBrowseRequest(String userid, String token, String parent, int sort, int sortdesc) {
        super("browse", "userid", userid, "token", token, "parent", parent, "sort", sort, "sortdesc", sortdesc);
    }

    /**
     * Each setter adds one more key to this same request through put, after the keys the
     * constructor passed.
     */
    public void setPageEnable(boolean pageenable) { put("pageenable", pageenable); }
    public void setPageno(int pageno) { put("pageno", pageno); }
    public void setPagesize(int pagesize) { put("pagesize", pagesize); }
    public void setStarttime(long starttime) { put("starttime", starttime); }
    public void setEndtime(long endtime) { put("endtime", endtime); }
}
