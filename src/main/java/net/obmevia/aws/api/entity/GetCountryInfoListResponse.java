/*
 * Holds the country list in a final list created empty, so its getter never returns null.
 */
package net.obmevia.aws.api.entity;

import java.util.ArrayList;
import java.util.List;

public class GetCountryInfoListResponse extends ApiResponse {
    public final List<CountryInfo> countryInfoList = new ArrayList<>();

    public List<CountryInfo> getCountryInfoList() { return countryInfoList; }
}
