/*
 * Creates one CountryInfo per countryinfo element when it starts, then fills its code and age
 * limit from later end events.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.CountryInfo;
import net.obmevia.aws.api.entity.GetCountryInfoListResponse;

import org.xml.sax.Attributes;

/** Reads member/getcountryinfolist: one countryinfo{countrycode2, countryagelimit} per country. */
public class GetCountryInfoList extends ResponseHandler<GetCountryInfoListResponse> {
    /**
     * Country opened most recently. It is null until the first countryinfo starts, so end ignores
     * elements that come before it.
     */
    private CountryInfo country;

    public GetCountryInfoList() {
        super(new GetCountryInfoListResponse());
    }

    @Override
    protected void start(String name, Attributes attributes) {
        if (name.equals("countryinfo")) response.countryInfoList.add(country = new CountryInfo());
    }

    @Override
    protected void end(String name, String text) {
        if (country == null) return;
        if (name.equals("countrycode2")) country.countryCode2 = text;
        else if (name.equals("countryagelimit")) country.countryAgeLimit = text;
    }
}
