/*
 * Holds one country row; the age limit is kept as text, so callers must parse it themselves.
 */
package net.obmevia.aws.api.entity;

/** A country (ISO 3166 two-letter code) and the age from which one may register there. */
public class CountryInfo {
    public String countryCode2, countryAgeLimit;

    public String getCountryCode2() { return countryCode2; }
    public String getCountryAgeLimit() { return countryAgeLimit; }
}
