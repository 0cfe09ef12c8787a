/*
 * Runs a criteria-based full-text search against the search server. The constructor stores the
 * paging, criteria list, sort field and direction, highlight markers and an optional XML save
 * path. doApi turns these, with the config's user id and token, into a FulltextSearchRequest. It
 * sends the request through SearchServerApi.fulltextSearch and returns the response.
 */
package net.obmevia.aws.api.helper;

import java.io.IOException;
import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.SearchServerApi;
import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.Criteria;
import net.obmevia.aws.api.entity.FulltextSearchRequest;

import org.xml.sax.SAXException;

public class FulltextSearchHelper extends BaseHelper {

	private String xmlSavePath = null;

	private int pageSize;
	private int offSet;
	/**
	 * Held by reference and handed straight to the request, so later edits by the caller before
	 * doApi are included.
	 */
	private ArrayList<Criteria> criterias;
	private String orderby;
	/**
	 * An int flag rather than a boolean, passed on as is next to orderby.
	 */
	private int descending;
	private String highlightprefix;
	private String highlightsuffix;

	public FulltextSearchHelper(int pageSize, int offSet, ArrayList<Criteria> criterias, String orderby, int descending,
			String highlightprefix, String highlightsuffix, String... XmlSavePath) {

		this.pageSize = pageSize;
		this.offSet = offSet;
		this.criterias = criterias;
		this.orderby = orderby;
		this.descending = descending;
		this.highlightprefix = highlightprefix;
		this.highlightsuffix = highlightsuffix;
		// Only the first extra argument is used as the save path.
		if (XmlSavePath != null && XmlSavePath.length > 0)
			this.xmlSavePath = XmlSavePath[0];
	}

	@Override
	protected ApiResponse doApi(ApiConfig config) throws IOException, SAXException {
		// Argument order follows the request's constructor: page size, offset, criteria, sort
		// field, direction, then highlight prefix and suffix.
		FulltextSearchRequest request = new FulltextSearchRequest(config.userid, config.getToken(), pageSize, offSet,
				criterias, orderby, descending, highlightprefix, highlightsuffix);

		return new SearchServerApi(config.searchServer, "https://proxy.cloudstore.example/api/", config.isPrivate, config.userid)
				.fulltextSearch(request, xmlSavePath);
	}
}
