/*
 * Maps the phone's current country to an FM region index, and that index to an FM band.
 * getRegionIndexByLocation takes a two-letter ISO country code from the network on GSM phones or
 * from the default locale on CDMA phones, and findRegionIndexByIsoCountryCode scans COUNTRIES for
 * the first row with that code and returns its last column. That number indexes REGIONS, whose
 * first column getRegionBand returns and whose second column is a string resource for the region's
 * name. All data sits in the two static tables, and the class cannot be instantiated.
 */
package com.motorola.motofmradio;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.motorola.blur.util.Logger;

import java.util.Locale;

/**
 * Rows of COUNTRIES point into REGIONS by position, so inserting or reordering a REGIONS row
 * shifts every country mapped past it; Germany's "8" must keep landing on the europe_germany row.
 * Some codes appear on several rows, such as US on seven MCC rows, IN and JP on two and AE on
 * three, and the rows sharing a code all carry the same region index, so the first-match lookup
 * gives one answer whichever row it hits.
 */
public final class FMRegion {
    private static final String TAG = "FMRegion";

    /** Regions. */
    private static final int[][] REGIONS = {
        /**
         * The order must be the same as the array below, COUNTRIES[*][5].
         * Use REGIONS[COUNTRIES[x][5]][1] for name.
         */
        { 1, R.string.fm_radio_region_africa },
        { 1, R.string.fm_radio_region_asia },
        { 2, R.string.fm_radio_region_asia_indonesia },
        { 3, R.string.fm_radio_region_asia_japan },
        { 2, R.string.fm_radio_region_asia_thailand },
        { 0, R.string.fm_radio_region_asia_south_korea },
        { 1, R.string.fm_radio_region_australia },
        { 1, R.string.fm_radio_region_europe },
        { 2, R.string.fm_radio_region_europe_germany },
        { 2, R.string.fm_radio_region_europe_greece },
        { 2, R.string.fm_radio_region_europe_italy },
        { 2, R.string.fm_radio_region_europe_switzerland },
        { 1, R.string.fm_radio_region_india },
        { 0, R.string.fm_radio_region_latin_america },
        { 1, R.string.fm_radio_region_middle_east },
        { 1, R.string.fm_radio_region_russia },
        { 0, R.string.fm_radio_region_usa }
    };

    /**
     * Countries.
     * { "MCC", "ISO 3166 alpha-2", "ISO 3166 alpha-3", "Name", "Continent", "Region index in REGIONS" }
     */
    private static final String[][] COUNTRIES = {
        // Africa (AF)
        { "603", "DZ", "DZA", "Algeria", "AF", "0" },
        { "631", "AO", "AGO", "Angola", "AF", "0" },
        { "616", "BJ", "BEN", "Benin", "AF", "0" },
        { "652", "BW", "BWA", "Botswana", "AF", "0" },
        { "613", "BF", "BFA", "Burkina Faso", "AF", "0" },
        { "642", "BI", "BDI", "Burundi", "AF", "0" },
        { "624", "CM", "CMR", "Cameroon", "AF", "0" },
        { "625", "CV", "CPV", "Cape Verde", "AF", "0" },
        { "623", "CF", "CAF", "Central African Republic", "AF", "0" },
        { "622", "TD", "TCD", "Chad", "AF", "0" },
        { "654", "KM", "COM", "Comoros", "AF", "0" },
        { "612", "CI", "CIV", "Cote d'Ivoire", "AF", "0" },
        { "630", "CD", "COD", "Democratic Republic of the Congo", "AF", "0" },
        { "638", "DJ", "DJI", "Djibouti", "AF", "0" },
        { "602", "EG", "EGY", "Egypt", "AF", "0" },
        { "627", "GQ", "GNQ", "Equatorial Guinea", "AF", "0" },
        { "657", "ER", "ERI", "Eritrea", "AF", "0" },
        { "636", "ET", "ETH", "Ethiopia", "AF", "0" },
        { "628", "GA", "GAB", "Gabonese Republic", "AF", "0" },
        { "607", "GM", "GMB", "Gambia", "AF", "0" },
        { "620", "GH", "GHA", "Ghana", "AF", "0" },
        { "611", "GN", "GIN", "Guinea", "AF", "0" },
        { "632", "GW", "GNB", "Guinea-Bissau", "AF", "0" },
        { "639", "KE", "KEN", "Kenya", "AF", "0" },
        { "651", "LS", "LSO", "Lesotho", "AF", "0" },
        { "618", "LR", "LBR", "Liberia", "AF", "0" },
        { "606", "LY", "LBY", "Libya", "AF", "0" },
        { "646", "MG", "MDG", "Madagascar", "AF", "0" },
        { "650", "MW", "MWI", "Malawi", "AF", "0" },
        { "610", "ML", "MLI", "Mali", "AF", "0" },
        { "609", "MR", "MRT", "Mauritania", "AF", "0" },
        { "617", "MU", "MUS", "Mauritius", "AF", "0" },
        { "604", "MA", "MAR", "Morocco", "AF", "0" },
        { "643", "MZ", "MOZ", "Mozambique", "AF", "0" },
        { "649", "NA", "NAM", "Namibia", "AF", "0" },
        { "614", "NE", "NER", "Niger", "AF", "0" },
        { "621", "NG", "NGA", "Nigeria", "AF", "0" },
        { "629", "CG", "COG", "Republic of the Congo", "AF", "0" },
        { "647", "RE", "REU", "Reunion (France)", "AF", "0" },
        { "635", "RW", "RWA", "Rwandese Republic", "AF", "0" },
        { "626", "ST", "STP", "Sao Tome and Principe", "AF", "0" },
        { "608", "SN", "SEN", "Senegal", "AF", "0" },
        { "633", "SC", "SYC", "Seychelles", "AF", "0" },
        { "619", "SL", "SLE", "Sierra Leone", "AF", "0" },
        { "637", "SO", "SOM", "Somalia", "AF", "0" },
        { "655", "ZA", "ZAF", "South Africa", "AF", "0" },
        { "634", "SD", "SDN", "Sudan", "AF", "0" },
        { "653", "SZ", "SWZ", "Swaziland", "AF", "0" },
        { "640", "TZ", "TZA", "Tanzania", "AF", "0" },
        { "615", "TG", "TGO", "Togolese Republic", "AF", "0" }, 
        { "605", "TN", "TUN", "Tunisia", "AF", "0" },
        { "641", "UG", "UGA", "Uganda", "AF", "0" },
        { "645", "ZM", "ZMB", "Zambia", "AF", "0" },
        { "648", "ZW", "ZWE", "Zimbabwe", "AF", "0" },
        // Asia (AS)
        { "412", "AF", "AFG", "Afghanistan", "AS", "1" },
        { "283", "AM", "ARM", "Armenia", "AS", "1" },
        { "400", "AZ", "AZE", "Azerbaijani Republic", "AS", "1" },
        { "426", "BH", "BHR", "Bahrain", "AS", "1" },
        { "470", "BD", "BGD", "Bangladesh", "AS", "1" },
        { "402", "BT", "BTN", "Bhutan", "AS", "1" },
        { "528", "BN", "BRN", "Brunei Darussalam", "AS", "1" },
        { "456", "KH", "KHM", "Cambodia", "AS", "1" },
        { "460", "CN", "CHN", "China", "AS", "1" },
        { "280", "CY", "CYP", "Cyprus", "AS", "1" },
        { "514", "TL", "TLS", "East Timor", "AS", "1" },
        { "282", "GE", "GEO", "Georgia", "AS", "1" },
        { "454", "HK", "HKG", "Hong Kong (PRC)", "AS", "1" },
        { "404", "IN", "IND", "India", "AS", "12" },
        { "405", "IN", "IND", "India", "AS", "12" },
        { "510", "ID", "IDN", "Indonesia", "AS", "2" },
        { "432", "IR", "IRN", "Iran", "AS", "1" },
        { "418", "IQ", "IRQ", "Iraq", "AS", "1" },
        { "425", "IL", "ISR", "Israel", "AS", "1" },
        { "441", "JP", "JPN", "Japan", "AS", "3" },
        { "440", "JP", "JPN", "Japan", "AS", "3" },
        { "416", "JO", "JOR", "Jordan", "AS", "1" },
        { "401", "KZ", "KAZ", "Kazakhstan", "AS", "1" },
        { "467", "KP", "PRK", "Korea, North", "AS", "1" },
        { "450", "KR", "KOR", "Korea, South", "AS", "5" },
        { "419", "KW", "KWT", "Kuwait", "AS", "1" },
        { "437", "KG", "KGZ", "Kyrgyz Republic", "AS", "1" },
        { "457", "LA", "LAO", "Laos", "AS", "1" },
        { "415", "LB", "LBN", "Lebanon", "AS", "1" },
        { "455", "MO", "MAC", "Macau (PRC)", "AS", "1" },
        { "502", "MY", "MYS", "Malaysia", "AS", "1" },
        { "472", "MV", "MDV", "Maldives", "AS", "1" },
        { "428", "MN", "MNG", "Mongolia", "AS", "1" },
        { "414", "MM", "MMR", "Myanmar", "AS", "1" },
        { "429", "NP", "NPL", "Nepal", "AS", "1" },
        { "422", "OM", "OMN", "Oman", "AS", "1" },
        { "410", "PK", "PAK", "Pakistan", "AS", "1" },
        { "423", "PS", "PSE", "Palestine", "AS", "1" },
        { "515", "PH", "PHL", "Philippines", "AS", "1" },
        { "427", "QA", "QAT", "Qatar", "AS", "1" },
        { "420", "SA", "SAU", "Saudi Arabia", "AS", "1" },
        { "525", "SG", "SGP", "Singapore", "AS", "1" },
        { "413", "LK", "LKA", "Sri Lanka", "AS", "1" },
        { "417", "SY", "SYR", "Syria", "AS", "1" },
        { "466", "TW", "TWN", "Taiwan", "AS", "1" },
        { "436", "TJ", "TJK", "Tajikistan", "AS", "1" },
        { "520", "TH", "THA", "Thailand", "AS", "4" },
        { "286", "TR", "TUR", "Turkey", "AS", "1" },
        { "438", "TM", "TKM", "Turkmenistan", "AS", "1" },
        { "424", "AE", "ARE", "United Arab Emirates", "AS", "1" },
        { "430", "AE", "ARE", "United Arab Emirates (Abu Dhabi)", "AS", "1" },
        { "431", "AE", "ARE", "United Arab Emirates (Dubai)", "AS", "1" },
        { "434", "UZ", "UZB", "Uzbekistan", "AS", "1" },
        { "452", "VN", "VNM", "Viet Nam", "AS", "1" },
        { "421", "YE", "YEM", "Yemen", "AS", "1" },
        // Europe (EU)
        { "276", "AL", "ALB", "Albania", "EU", "7" },
        { "213", "AD", "AND", "Andorra", "EU", "7" },
        { "232", "AT", "AUT", "Austria", "EU", "7" },
        { "257", "BY", "BLR", "Belarus", "EU", "7" },
        { "206", "BE", "BEL", "Belgium", "EU", "7" },
        { "218", "BA", "BIH", "Bosnia and Herzegovina", "EU", "7" },
        { "284", "BG", "BGR", "Bulgaria", "EU", "7" },
        { "219", "HR", "HRV", "Croatia", "EU", "7" },
        { "230", "CZ", "CZE", "Czech Republic", "EU", "7" },
        { "238", "DK", "DNK", "Denmark", "EU", "7" },
        { "248", "EE", "EST", "Estonia", "EU", "7" },
        { "288", "FO", "FRO", "Faroe Islands (Denmark)", "EU", "7" },
        { "244", "FI", "FIN", "Finland", "EU", "7" },
        { "208", "FR", "FRA", "France", "EU", "7" },
        { "262", "DE", "DEU", "Germany", "EU", "8" },
        { "266", "GI", "GIB", "Gibraltar (UK)", "EU", "7" },
        { "202", "GR", "GRC", "Greece", "EU", "9" },
        { "216", "HU", "HUN", "Hungary", "EU", "7" },
        { "274", "IS", "ISL", "Iceland", "EU", "7" },
        { "272", "IE", "IRL", "Ireland", "EU", "7" },
        { "222", "IT", "ITA", "Italy", "EU", "10" },
        { "247", "LV", "LVA", "Latvia", "EU", "7" },
        { "295", "LI", "LIE", "Liechtenstein", "EU", "7" },
        { "246", "LT", "LTU", "Lithuania", "EU", "7" },
        { "270", "LU", "LUX", "Luxembourg", "EU", "7" },
        { "278", "MT", "MLT", "Malta", "EU", "7" },
        { "259", "MD", "MDA", "Moldova", "EU", "7" },
        { "212", "MC", "MCO", "Monaco", "EU", "7" },
        { "297", "ME", "MNE", "Montenegro (Republic of)", "EU", "7" },
        { "204", "NL", "NLD", "Netherlands", "EU", "7" },
        { "242", "NO", "NOR", "Norway", "EU", "7" },
        { "260", "PL", "POL", "Poland", "EU", "7" },
        { "268", "PT", "PRT", "Portugal", "EU", "7" },
        { "294", "MK", "MKD", "Republic of Macedonia", "EU", "7" },
        { "226", "RO", "ROU", "Romania", "EU", "7" },
        { "250", "RU", "RUS", "Russian Federation", "EU", "15" },
        { "292", "SM", "SMR", "San Marino", "EU", "7" },
        { "220", "RS", "SRB", "Serbia (Republic of)", "EU", "7" },
        { "231", "SK", "SVK", "Slovakia", "EU", "7" },
        { "293", "SI", "SVN", "Slovenia", "EU", "7" },
        { "214", "ES", "ESP", "Spain", "EU", "7" },
        { "240", "SE", "SWE", "Sweden", "EU", "7" },
        { "228", "CH", "CHE", "Switzerland", "EU", "11" },
        { "255", "UA", "UKR", "Ukraine", "EU", "7" },
        { "235", "GB", "GBR", "United Kingdom", "EU", "7" },
        { "234", "GB", "GBR", "United Kingdom", "EU", "7" },
        { "225", "VA", "VAT", "Vatican City State", "EU", "7" },
        // North America (NA)
        { "365", "AI", "AIA", "Anguilla", "NA", "13" },
        { "344", "AG", "ATG", "Antigua and Barbuda", "NA", "13" },
        { "363", "AW", "ABW", "Aruba (Netherlands)", "NA", "13" },
        { "364", "BS", "BHS", "Bahamas", "NA", "13" },
        { "342", "BB", "BRB", "Barbados", "NA", "13" },
        { "702", "BZ", "BLZ", "Belize", "NA", "13" },
        { "350", "BM", "BMU", "Bermuda (UK)", "NA", "13" },
        { "348", "VG", "VGB", "British Virgin Islands (UK)", "NA", "13" },
        { "302", "CA", "CAN", "Canada", "NA", "13" },
        { "346", "KY", "CYM", "Cayman Islands (UK)", "NA", "13" },
        { "712", "CR", "CRI", "Costa Rica", "NA", "13" },
        { "368", "CU", "CUB", "Cuba", "NA", "13" },
        { "366", "DM", "DMA", "Dominica", "NA", "13" },
        { "370", "DO", "DOM", "Dominican Republic", "NA", "13" },
        { "706", "SV", "SLV", "El Salvador", "NA", "13" },
        { "290", "GL", "GRL", "Greenland (Denmark)", "NA", "13" },
        { "352", "GD", "GRD", "Grenada", "NA", "13" },
        { "340", "GP", "GLP", "Guadeloupe (France)", "NA", "13" },
        { "704", "GT", "GTM", "Guatemala", "NA", "13" },
        { "372", "HT", "HTI", "Haiti", "NA", "13" },
        { "708", "HN", "HND", "Honduras", "NA", "13" },
        { "338", "JM", "JAM", "Jamaica", "NA", "13" },
        { "340", "MQ", "MTQ", "Martinique (France)", "NA", "13" },
        { "334", "MX", "MEX", "Mexico", "NA", "13" },
        { "354", "MS", "MSR", "Montserrat (UK)", "NA", "13" },
        { "362", "AN", "ANT", "Netherlands Antilles (Netherlands)", "NA", "13" },
        { "710", "NI", "NIC", "Nicaragua", "NA", "13" },
        { "714", "PA", "PAN", "Panama", "NA", "13" },
        { "330", "PR", "PRI", "Puerto Rico (US)", "NA", "13" },
        { "356", "KN", "KNA", "Saint Kitts and Nevis", "NA", "13" },
        { "358", "LC", "LCA", "Saint Lucia", "NA", "13" },
        { "308", "PM", "SPM", "Saint Pierre and Miquelon (France)", "NA", "13" },
        { "360", "VC", "VCT", "Saint Vincent and the Grenadines", "NA", "13" },
        { "374", "TT", "TTO", "Trinidad and Tobago", "NA", "13" },
        { "376", "TC", "TCA", "Turks and Caicos Islands (UK)", "NA", "13" },
        { "310", "US", "USA", "United States of America", "NA", "16" },
        { "311", "US", "USA", "United States of America", "NA", "16" },
        { "312", "US", "USA", "United States of America", "NA", "16" },
        { "313", "US", "USA", "United States of America", "NA", "16" },
        { "314", "US", "USA", "United States of America", "NA", "16" },
        { "315", "US", "USA", "United States of America", "NA", "16" },
        { "316", "US", "USA", "United States of America", "NA", "16" },
        { "332", "VI", "VIR", "United States Virgin Islands (US)", "NA", "16" },
        // Oceania (OC)
        { "544", "AS", "ASM", "American Samoa (US)", "OC", "6" },
        { "505", "AU", "AUS", "Australia", "OC", "6" },
        { "548", "CK", "COK", "Cook Islands (NZ)", "OC", "6" },
        { "550", "FM", "FSM", "Federated States of Micronesia", "OC", "6" },
        { "542", "FJ", "FJI", "Fiji", "OC", "6" },
        { "547", "PF", "PYF", "French Polynesia (France)", "OC", "6" },
        { "535", "GU", "GUM", "Guam (US)", "OC", "6" },
        { "545", "KI", "KIR", "Kiribati", "OC", "6" },
        { "551", "MH", "MHL", "Marshall Islands", "OC", "6" },
        { "536", "NR", "NRU", "Nauru", "OC", "6" },
        { "546", "NC", "NCL", "New Caledonia (France)", "OC", "6" },
        { "530", "NZ", "NZL", "New Zealand", "OC", "6" },
        { "534", "MP", "MNP", "Northern Mariana Islands (US)", "OC", "6" },
        { "552", "PW", "PLW", "Palau", "OC", "6" },
        { "537", "PG", "PNG", "Papua New Guinea", "OC", "6" },
        { "549", "WS", "WSM", "Samoa", "OC", "6" },
        { "540", "SB", "SLB", "Solomon Islands", "OC", "6" },
        { "539", "TO", "TON", "Tonga", "OC", "6" },
        { "541", "VU", "VUT", "Vanuatu", "OC", "6" },
        { "543", "WF", "WLF", "Wallis and Futuna (France)", "OC", "6" },
        // South America (SA)
        { "722", "AR", "ARG", "Argentine Republic", "SA", "13" },
        { "736", "BO", "BOL", "Bolivia", "SA", "13" },
        { "724", "BR", "BRA", "Brazil", "SA", "13" },
        { "730", "CL", "CHL", "Chile", "SA", "13" },
        { "732", "CO", "COL", "Colombia", "SA", "13" },
        { "740", "EC", "ECU", "Ecuador", "SA", "13" },
        { "750", "FK", "FLK", "Falkland Islands (Malvinas)", "SA", "13" },
        { "742", "GF", "GUF", "French Guiana (France)", "SA", "13" },
        { "738", "GY", "GUY", "Guyana", "SA", "13" },
        { "744", "PY", "PRY", "Paraguay", "SA", "13" },
        { "716", "PE", "PER", "Peru", "SA", "13" },
        { "746", "SR", "SUR", "Suriname", "SA", "13" },
        { "748", "UY", "URY", "Uruguay", "SA", "13" },
        { "734", "VE", "VEN", "Venezuela", "SA", "13" } 
    };

    /**
     * Private and empty because every member is static, so no instance is ever needed.
     */
    private FMRegion() {
    }

    /**
     * Returns the FM band for the specified region.
     *
     * @param region Index into REGIONS
     *
     * @return FM band
     */
    public static int getRegionBand(final int region) {
        // Reads column 0 of the REGIONS row at region. Valid indexes are 0 to 16; any other value,
        // including the -1 that the lookup returns for an unlisted country, throws
        // ArrayIndexOutOfBoundsException, so callers must check first. For example region 8 gives
        // 2 and region 16 gives 0.
        return REGIONS[region][0];
    }

    /**
     * Returns the region index for the network country (GSM) or the default locale's country (CDMA).
     *
     * @return the region index, -1 if the country is not listed, 0 for an unknown phone type
     */
    public static int getRegionIndexByLocation(final Context context) {
        // Starts at 0 so that a phone type other than GSM or CDMA returns 0, which is also the
        // index of the first REGIONS row; a caller cannot tell that case apart from a country
        // whose region index is 0.
        int index = 0;
        // Fetched on every call with nothing cached, so each result follows the current network or
        // locale.
        TelephonyManager telMng =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The phone type alone decides the source of the country code: the registered network for
        // GSM, the device locale for CDMA.
        switch (telMng.getPhoneType()) {
            case TelephonyManager.PHONE_TYPE_GSM: {
                // Used as TelephonyManager reports it; an empty code matches no row, so the result
                // becomes -1.
                final String code = telMng.getNetworkCountryIso();
                // Uppercased because COUNTRIES stores codes in upper case and equals is
                // case-sensitive, with Locale.US fixing the case rules; for example "de" becomes
                // "DE", matches the Germany row and yields 8.
                final String country = code.toUpperCase(Locale.US);

                // An unlisted country's -1 passes straight through as this method's result.
                index = findRegionIndexByIsoCountryCode(country);
                break;
            }
            case TelephonyManager.PHONE_TYPE_CDMA: {
                // Uses the country of the default locale.
                Locale locale = Locale.getDefault();
                // CDMA phones take the country from the default Locale rather than the network, so
                // a locale of en_IN gives "IN" and region 12 wherever the phone is.
                final String country = locale.getCountry().toUpperCase();

                index = findRegionIndexByIsoCountryCode(country);
                break;
            }
            // Any other phone type only logs a warning and leaves index at 0.
            default:
                Logger.w(TAG, "FMRegion:getRegionIndexByLocation: Unknown phone type");
        }

        // The result is 0 to 16 for a listed country, -1 for an unlisted or empty code, and 0 for
        // an unknown phone type.
        return index;
    }

    // Returns the region index for an ISO 3166 alpha-2 country code, or -1 if not listed
    private static int findRegionIndexByIsoCountryCode(String countryCode) {
        // Declared outside the loop because the loop body forces i to the array length to end the
        // scan after a match.
        int i;
        // Stays -1 when no row matches, which callers must check before indexing REGIONS.
        int index = -1;

        // A linear scan over the rows in table order, grouped by continent, so with duplicate
        // codes the earliest row wins.
        for (i = 0; i < COUNTRIES.length; i++) {
            // Compares only the alpha-2 column; a null argument makes equals return false on every
            // row, giving -1.
            if (COUNTRIES[i][1].equals(countryCode)) {
                // The region column is stored as text and parsed here, so each entry must be a
                // decimal integer; for example "15" on the RU row becomes 15.
                index = Integer.valueOf(COUNTRIES[i][5]);
                // Setting i to the length makes the loop condition fail after the next increment,
                // so the first match is kept and later rows are not read.
                i = COUNTRIES.length;// stop at the first match
            }
        }
        return index;
    }

}
