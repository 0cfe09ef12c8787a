/*
 * Runs a keyword full-text query against the search server. The constructors store the keyword,
 * mark id, page size, offset, kind and extension filter, plus optional time ordering and an XML
 * save path. doApi builds a FulltextQueryRequest from these with the config's user id and token
 * and sends it via SearchServerApi.fulltextQuery. The shorter constructor leaves the ordering
 * fields at their defaults, so its queries never request time ordering.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.SearchServerApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.FulltextQueryRequest;
import net.obmevia.aws.api.entity.FulltextQueryRequest.Kind;

import org.xml.sax.SAXException;

public class FulltextQueryHelper extends BaseHelper {

	private final static String TAG = "FulltextQueryHelper";

	private String keyword;
	private String markid;
	private int pagesize;
	private int offset;
	private Kind kind;
	private String ext;

	/**
	 * Defaults for the shorter constructor: no time ordering, descending direction.
	 */
	private boolean orderByTime = false;
	private boolean orderDescending = true;

	private String xmlSavePath = null;

	public FulltextQueryHelper(String keyword, String markid, int pagesize, int offset, Kind kind, String ext,
			String... XmlSavePath) {
		this.keyword = keyword;
		this.markid = markid;
		this.pagesize = pagesize;
		this.offset = offset;
		this.kind = kind;
		this.ext = ext;
		// Only the first extra argument is kept as the save path; with none it stays null.
		if (XmlSavePath != null && XmlSavePath.length > 0)
			this.xmlSavePath = XmlSavePath[0];
	}
	public FulltextQueryHelper(String keyword, String markid, int pagesize, int offset, Kind kind, String ext, boolean orderByTime, boolean orderDescending,
			String... XmlSavePath) {
		this.keyword = keyword;
		this.markid = markid;
		this.pagesize = pagesize;
		this.offset = offset;
		this.kind = kind;
		this.ext = ext;
		this.orderByTime = orderByTime;
		this.orderDescending = orderDescending;
		if (XmlSavePath != null && XmlSavePath.length > 0)
			this.xmlSavePath = XmlSavePath[0];
	}

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException {
		FulltextQueryRequest request = new FulltextQueryRequest(config.userid, config.getToken(), keyword, markid,
				pagesize, offset, kind, ext);
		// Ordering is sent only when orderByTime is true, so orderDescending alone has no effect.
		// For example, orderByTime false with orderDescending false sends neither field.
		if (orderByTime) {
			request.setOrderByTime(orderByTime);
			request.setOrderDescending(orderDescending);
		}

		// Targets config.searchServer, not the info relay host used by the folder helpers.
		return new SearchServerApi(config.searchServer, "https://proxy.cloudstore.example/api/", config.isPrivate, config.userid)
				.fulltextQuery(request, xmlSavePath);
	}
}
