/*
 * Lists one folder's contents through the info relay service. The constructor and setters store
 * the listing options. doApi, given an ApiConfig, turns them into a FolderBrowseRequest that
 * carries the config's user id and token. It then passes that request, with an optional XML save
 * path, to InfoRelayApi.folderBrowse. Paging and time-window fields are attached only when their
 * guards pass, so the setters must run before doApi to have any effect.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.InfoRelayApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.FolderBrowseRequest;

import org.xml.sax.SAXException;

public class FolderBrowseHelper extends BaseInfoHelper{

	private String parent;
	private int pagesize = 500;
	/**
	 * The value -1 keeps paging off until a positive page is set, because doApi sends page fields
	 * only for page > 0.
	 */
	private int page = -1;
	/**
	 * Zero here and in endtime means no time window is sent.
	 */
	private long starttime = 0;
	private long endtime = 0;
	private int sort = 1;
	private int sortByDesc = 0;
	private boolean pageEnable = false;
	private String xmlSavePath = null;

	public FolderBrowseHelper(String parent, int sort, int sortByDesc, boolean pageEnable, int pagesize, int page,
			String... XmlSavePath) {
		this.parent = parent;
		this.sort = sort;
		this.sortByDesc = sortByDesc;
		this.pagesize = pagesize;
		this.page = page;
		this.pageEnable = pageEnable;
		// Only the first extra argument becomes the save path; any further ones are ignored, and
		// with none the path stays null.
		if (XmlSavePath != null && XmlSavePath.length > 0)
			this.xmlSavePath = XmlSavePath[0];
	}

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException {
		FolderBrowseRequest request = new FolderBrowseRequest(config.userid, config.getToken(), parent, sort, sortByDesc);
		// Paging fields go out only when all three hold, e.g. page 2, pagesize 500 and pageEnable
		// true; page -1 or pageEnable false leaves them unset.
		if (page > 0 && pagesize > 0 && pageEnable) {
			request.setPageno(page);
			request.setPagesize(pagesize);
		}
		// Needs starttime above 0 and endtime strictly later, so starttime 100 with endtime 50, or
		// starttime 0, sends no window at all.
		if (endtime > starttime && starttime > 0) {
			request.setStarttime(starttime);
			request.setEndtime(endtime);
		}

		// The flag is sent even when the paging fields above were skipped.
		request.setPageEnable(pageEnable);
		return new InfoRelayApi(config.getInfoRelay(), "https://proxy.cloudstore.example/api/", config.isPrivate, config.userid)
				.folderBrowse(request, xmlSavePath);
	}

	public int getSort() {
		return sort;
	}

	public int getSortByDesc() {
		return sortByDesc;
	}

	public boolean isPageEnable() {
		return pageEnable;
	}

	public void setEndtime(long endtime) {
		this.endtime = endtime;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setPageEnable(boolean pageEnable) {
		this.pageEnable = pageEnable;
	}

	public void setPagesize(int pagesize) {
		this.pagesize = pagesize;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public void setSortByDesc(int sortByDesc) {
		this.sortByDesc = sortByDesc;
	}

	public void setStarttime(long starttime) {
		this.starttime = starttime;
	}
}
