/*
 * Wraps two remote search calls for the file browser. searchFulltext turns a search string and a
 * list of ancestor folder ids into criteria, runs them through FulltextSearchHelper, and returns
 * the response or null. querySql passes a SQL-style query straight to SqlQueryHelper and lets
 * every failure reach the caller.
 */
package com.zallenor.asuswebstorage.filebrowser;

import java.util.ArrayList;

import net.obmevia.aws.api.ApiConfig;
import net.obmevia.aws.api.entity.Criteria;
import net.obmevia.aws.api.entity.FulltextQueryRequest;
import net.obmevia.aws.api.entity.FulltextQueryResponse;
import net.obmevia.aws.api.entity.FulltextSearchResponse;
import net.obmevia.aws.api.exception.AAAException;
import net.obmevia.aws.api.exception.APIException;
import net.obmevia.aws.api.helper.BaseHelper;
import net.obmevia.aws.api.helper.FulltextSearchHelper;
import net.obmevia.aws.api.helper.SqlQueryHelper;

public class FulltextSearchApi {

    static FulltextSearchResponse searchFulltext(ApiConfig config,
            String search, ArrayList<String> ancestorFolders, int offset,
            int count, boolean checkName) throws AAAException {
        FulltextSearchResponse response = null;
        // More than one folder queries the plural field with a comma-joined value:
        // ["f1","f2","f3"] gives ancestorids = "f1,f2,f3". One folder gives ancestorid = "f1", and
        // an empty list gives ancestorid with an empty value.
        String fieldName = ancestorFolders.size() > 1 ?
                "ancestorids" : "ancestorid";
        ArrayList<Criteria> criteria = new ArrayList<Criteria>();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ancestorFolders.size(); i++) {
            String value = i == ancestorFolders.size() - 1 ? ancestorFolders
                    .get(i) : ancestorFolders.get(i) + ",";
            sb.append(value);
        }
        Criteria folderCriteria = new Criteria();
        folderCriteria.setField(fieldName);
        folderCriteria.setValue(sb.toString());
        folderCriteria.setOccur(Criteria.Occur.And);

        Criteria contentCriteria = new Criteria();
        contentCriteria.setField("content");
        contentCriteria.setValue(search);
        contentCriteria.setOccur(Criteria.Occur.Or);

        Criteria nameCriteria = new Criteria();
        nameCriteria.setField("name");
        // Without checkName the trimmed text is wrapped in asterisks, so " report " becomes
        // "*report*", and blank input stays empty rather than becoming "**". With checkName the
        // text is sent as given, untrimmed, and the content criterion always gets it untrimmed.
        if (!checkName) {
            String value =
                search.trim().length() == 0 ? search.trim() :
                        "*" + search.trim() + "*";
            nameCriteria.setValue(value);
        } else {
            nameCriteria.setValue(search);
        }
        nameCriteria.setOccur(Criteria.Occur.Or);
        criteria.add(folderCriteria);
        criteria.add(contentCriteria);
        criteria.add(folderCriteria);
        criteria.add(nameCriteria);
        BaseHelper helper = new FulltextSearchHelper(offset, count, criteria,
                null, 1,
                "<font color='red'>", "</font>");
        // AAAException goes to the caller. Any other APIException is printed and the method
        // returns null, so callers must check for null.
        try {
            response = (FulltextSearchResponse) helper.process(config);
        }
        catch (AAAException e) {
            throw e;
        }
        catch (APIException e) {
            e.printStackTrace();
        }
        return response;
    }

    static FulltextQueryResponse querySql(ApiConfig config, String sql,
            String queryType, String sortName, String sortOrder, int offset,
            int count, FulltextQueryRequest.Kind kind, boolean radius, boolean nonavlable)
            throws AAAException {
        // There is no try block here, so any exception from process reaches the caller, and the
        // cast assumes the helper returns a FulltextQueryResponse.
        BaseHelper helper = new SqlQueryHelper(sql, queryType, offset, count,
                kind, sortName, sortOrder, radius, nonavlable, new String[] {});
        FulltextQueryResponse resp = (FulltextQueryResponse) helper
                .process(config);
        return resp;
    }
}
