package com.soltarex.jombudget.icons;

/**
 * Enum of ISO 4217 currency codes, English names and associate symbols
 */

public enum CurrencyCode {

    /**
     * Constants are sorted alphabetically by code. This order sets ordinal() and values(), and it
     * decides which entry findBySymbol returns when several share a symbol. Inserting or
     * reordering constants changes both.
     */
    AED("AED", "United Arab Emirates Dirham", "\u062f.\u0625"), /** Unicode: "U+062F U+002E U+0625" **/
    AFN("AFN", "Afghan Afghani", "\u060b"), /** Unicode: "U+060B" **/
    ALL("ALL", "Albanian Lek", "Lek"), /** Unicode: "U+004C U+0065 U+006B" **/
    /**
     * Several entries, such as AMD, AZN, CHF and GEL, use the code itself as the symbol. For
     * these, findBySymbol with the code string returns that entry.
     */
    AMD("AMD", "Armenian Dram", "AMD"), /** Unicode: "U+0041 U+004D U+0044" **/
    /**
     * ANG and AWG share U+0192, so findBySymbol returns ANG for it.
     */
    ANG("ANG", "Netherlands Antillean Guilder", "\u0192"), /** Unicode: "U+0192" **/
    AOA("AOA", "Angolan Kwanza", "Kz"), /** Unicode: "U+004B U+007A" **/
    /**
     * "$" is shared by many entries, including USD, CAD and AUD. ARS is the first declared, so
     * findBySymbol("$") returns ARS where the locale's currency is not a "$" one.
     */
    ARS("ARS", "Argentine Peso", "$"), /** Unicode: "U+0024" **/
    AUD("AUD", "Australian Dollar", "$"), /** Unicode: "U+0024" **/
    AWG("AWG", "Aruban Florin", "\u0192"), /** Unicode: "U+0192" **/
    AZN("AZN", "Azerbaijani Manat", "AZN"), /** Unicode: "U+0041 U+005A U+004E" **/
    BAM("BAM", "Bosnia-Herzegovina Convertible Mark", "KM"), /** Unicode: "U+004B U+004D" **/
    BBD("BBD", "Barbadian Dollar", "$"), /** Unicode: "U+0024" **/
    BDT("BDT", "Bangladeshi Taka", "\u09F3"), /** Unicode: "U+09F3" **/
    /**
     * BGN is the first of four entries sharing this symbol; KGS, KZT and UZS follow. findBySymbol
     * always returns BGN for it.
     */
    BGN("BGN", "Bulgarian Lev", "\u043B\u0432"), /** Unicode: "U+043B U+0432" **/
    BHD("BHD", "Bahraini Dinar", "BD"), /** Unicode: "U+0042 U+0044" **/
    BIF("BIF", "Burundian Franc", "FBu"), /** Unicode: "U+0046 U+0042 U+0075" **/
    BMD("BMD", "Bermudan Dollar", "$"), /** Unicode: "U+0024" **/
    BND("BND", "Brunei Dollar", "$"), /** Unicode: "U+0024" **/
    BOB("BOB", "Bolivian Boliviano", "$b"), /** Unicode: "U+0024 U+0062" **/
    BRL("BRL", "Brazilian Real", "R$"), /** Unicode: "U+0052 U+0024" **/
    BSD("BSD", "Bahamian Dollar", "$"), /** Unicode: "U+0024" **/
    BTN("BTN", "Bhutanese Ngultrum", "Nu"), /** Unicode: "U+004E U+0075" **/
    BWP("BWP", "Botswanan Pula", "P"), /** Unicode: "U+0050" **/
    BYR("BYR", "Belarusian Ruble", "p."), /** Unicode: "U+0070 U+002E" **/
    BZD("BZD", "Belize Dollar", "BZ$"), /** Unicode: "U+0042 U+005A U+0024" **/
    CAD("CAD", "Canadian Dollar", "$"), /** Unicode: "U+0024" **/
    CDF("CDF", "Congolese Franc", "FC"), /** Unicode: "U+0046 U+0043" **/
    CHF("CHF", "Swiss Franc", "CHF"), /** Unicode: "U+0043 U+0048 U+0046" **/
    CLP("CLP", "Chilean Peso", "$"), /** Unicode: "U+0024" **/
    /**
     * CNY comes before JPY, so findBySymbol for U+00A5 returns CNY.
     */
    CNY("CNY", "Chinese Yuan", "\u00A5"), /** Unicode: "U+00A5" **/
    COP("COP", "Colombian Peso", "$"), /** Unicode: "U+0024" **/
    /**
     * CRC and SVC share U+20A1, so findBySymbol returns CRC for it.
     */
    CRC("CRC", "Costa Rican Col\u00F3n", "\u20A1"), /** Unicode: "U+20A1" **/
    /**
     * CUP and PHP share U+20B1, so findBySymbol returns CUP for it.
     */
    CUP("CUP", "Cuban Peso", "\u20B1"), /** Unicode: "U+20B1" **/
    CVE("CVE", "Cape Verdean Escudo", "$"), /** Unicode: "U+0024" **/
    CZK("CZK", "Czech Republic Koruna", "K\u010D"), /** Unicode: "U+004B U+010D" **/
    DJF("DJF", "Djiboutian Franc", "Fdj"), /** Unicode: "U+0046 U+0064 U+006A" **/
    /**
     * "kr" is also used by ISK, NOK and SEK. DKK is declared first, so findBySymbol("kr") returns
     * DKK.
     */
    DKK("DKK", "Danish Krone", "kr"), /** Unicode: "U+006B U+0072" **/
    DOP("DOP", "Dominican Peso", "RD$"), /** Unicode: "U+0052 U+0044 U+0024" **/
    DZD("DZD", "Algerian Dinar", "DA"), /** Unicode: "U+0044 U+0041" **/
    /**
     * U+00A3 is shared by EGP, FKP, GBP, GIP, LBP, SHP and SYP. findBySymbol returns EGP, not GBP.
     */
    EGP("EGP", "Egyptian Pound", "\u00A3"), /** Unicode: "U+00A3" **/
    ETB("ETB", "Ethiopian Birr", "Br"), /** Unicode: "U+0042 U+0072" **/
    EUR("EUR", "Euro", "\u20AC"), /** Unicode: "U+20AC" **/
    FJD("FJD", "Fijian Dollar", "$"), /** Unicode: "U+0024" **/
    FKP("FKP", "Falkland Islands Pound", "\u00A3"), /** Unicode: "U+00A3" **/
    GBP("GBP", "British Pound Sterling", "\u00A3"), /** Unicode: "U+00A3" **/
    GEL("GEL", "Georgian Lari", "GEL"), /** Unicode: "U+0047 U+0045 U+004C" **/
    GHS("GHS", "Ghanaian Cedi", "\u00A2"), /** Unicode: "U+00A2" **/
    GIP("GIP", "Gibraltar Pound", "\u00A3"), /** Unicode: "U+00A3" **/
    GMD("GMD", "Gambian Dalasi", "GMD"), /** Unicode: "U+0047 U+004D U+0044" **/
    GNF("GNF", "Guinean Franc", "FG"), /** Unicode: "U+0046 U+0047" **/
    GTQ("GTQ", "Guatemalan Quetzal", "Q"), /** Unicode: "U+0051" **/
    GYD("GYD", "Guyanaese Dollar", "$"), /** Unicode: "U+0024" **/
    HKD("HKD", "Hong Kong Dollar", "$"), /** Unicode: "U+0024" **/
    /**
     * HNL and SZL share "L", so findBySymbol("L") returns HNL.
     */
    HNL("HNL", "Honduran Lempira", "L"), /** Unicode: "U+004C" **/
    HRK("HRK", "Croatian Kuna", "kn"), /** Unicode: "U+006B U+006E" **/
    HTG("HTG", "Haitian Gourde", "HTG"), /** Unicode: "U+0048 U+0054 U+0047" **/
    HUF("HUF", "Hungarian Forint", "Ft"), /** Unicode: "U+0046 U+0074" **/
    IDR("IDR", "Indonesian Rupiah", "Rp"), /** Unicode: "U+0052 U+0070" **/
    ILS("ILS", "Israeli New Sheqel", "\u20AA"), /** Unicode: "U+20AA" **/
    INR("INR", "Indian Rupee", "\u20B9"), /** Unicode: "U+20B9" **/
    IQD("IQD", "Iraqi Dinar", "\u0639.\u062F"), /** Unicode: "U+0639 U+002E U+062F" **/
    /**
     * U+FDFC is shared with OMR, QAR, SAR and YER, so findBySymbol returns IRR for it.
     */
    IRR("IRR", "Iranian Rial", "\uFDFC"), /** Unicode: "U+FDFC" **/
    ISK("ISK", "Icelandic Kr\u00F3na", "kr"), /** Unicode: "U+006B U+0072" **/
    JMD("JMD", "Jamaican Dollar", "J$"), /** Unicode: "U+004A U+0024" **/
    JOD("JOD", "Jordanian Dinar", "JD"), /** Unicode: "U+004A U+0044" **/
    JPY("JPY", "Japanese Yen", "\u00A5"), /** Unicode: "U+00A5" **/
    KES("KES", "Kenyan Shilling", "KSh"), /** Unicode: "U+004B U+0053 U+0068" **/
    KGS("KGS", "Kyrgystani Som", "\u043B\u0432"), /** Unicode: "U+043B U+0432" **/
    KHR("KHR", "Cambodian Riel", "\u17DB"), /** Unicode: "U+17DB" **/
    KMF("KMF", "Comorian Franc", "CF"), /** Unicode: "U+0043 U+0046" **/
    /**
     * KPW and KRW share U+20A9, so findBySymbol returns KPW for it.
     */
    KPW("KPW", "North Korean Won", "\u20A9"), /** Unicode: "U+20A9" **/
    KRW("KRW", "South Korean Won", "\u20A9"), /** Unicode: "U+20A9" **/
    KWD("KWD", "Kuwaiti Dinar", "KD"), /** Unicode: "U+004B U+0044" **/
    KYD("KYD", "Cayman Islands Dollar", "$"), /** Unicode: "U+0024" **/
    KZT("KZT", "Kazakhstani Tenge", "\u043B\u0432"), /** Unicode: "U+043B U+0432" **/
    LAK("LAK", "Laotian Kip", "\u20AD"), /** Unicode: "U+20AD" **/
    LBP("LBP", "Lebanese Pound", "\u00A3"), /** Unicode: "U+00A3" **/
    /**
     * U+20A8 is shared with MUR, NPR, PKR and SCR, so findBySymbol returns LKR for it.
     */
    LKR("LKR", "Sri Lankan Rupee", "\u20A8"), /** Unicode: "U+20A8" **/
    LRD("LRD", "Liberian Dollar", "$"), /** Unicode: "U+0024" **/
    LSL("LSL", "Lesotho Loti", "LSL"), /** Unicode: "U+004C U+0053 U+004C" **/
    LTL("LTL", "Lithuanian Litas", "Lt"), /** Unicode: "U+004C U+0074" **/
    LVL("LVL", "Latvian Lats", "Ls"), /** Unicode: "U+004C U+0073" **/
    LYD("LYD", "Libyan Dinar", "LD"), /** Unicode: "U+004C U+0044" **/
    MAD("MAD", "Moroccan Dirham", ".\u062F.\u0645"), /** Unicode: "U+002E U+062F U+002E U+0645" **/
    /**
     * MDL and RON share "lei", so findBySymbol("lei") returns MDL.
     */
    MDL("MDL", "Moldovan Leu", "lei"), /** Unicode: "U+006C U+0065 U+0069" **/
    MGA("MGA", "Malagasy Ariary", "Ar"), /** Unicode: "U+0041 U+0072" **/
    MKD("MKD", "Macedonian Denar", "\u0434\u0435\u043D"), /** Unicode: "U+0434 U+0435 U+043D" **/
    MMK("MMK", "Myanma Kyat", "MMK"), /** Unicode: "U+004D U+004D U+004B" **/
    MNT("MNT", "Mongolian Tugrik", "\u20AE"), /** Unicode: "U+20AE" **/
    MOP("MOP", "Macanese Pataca", "MOP$"), /** Unicode: "U+004D U+004F U+0050 U+0024" **/
    MRO("MRO", "Mauritanian Ouguiya", "UM"), /** Unicode: "U+0055 U+004D" **/
    MUR("MUR", "Mauritian Rupee", "\u20A8"), /** Unicode: "U+20A8" **/
    MVR("MVR", "Maldivian Rufiyaa", "Rf"), /** Unicode: "U+0052 U+0066" **/
    MWK("MWK", "Malawian Kwacha", "MK"), /** Unicode: "U+004D U+004B" **/
    MXN("MXN", "Mexican Peso", "$"), /** Unicode: "U+0024" **/
    MYR("MYR", "Malaysian Ringgit", "RM"), /** Unicode: "U+0052 U+004D" **/
    MZN("MZN", "Mozambican Metical", "MT"), /** Unicode: "U+004D U+0054" **/
    NAD("NAD", "Namibian Dollar", "$"), /** Unicode: "U+0024" **/
    NGN("NGN", "Nigerian Naira", "\u20A6"), /** Unicode: "U+20A6" **/
    NIO("NIO", "Nicaraguan C\u00F3rdoba", "C$"), /** Unicode: "U+0043 U+0024" **/
    NOK("NOK", "Norwegian Krone", "kr"), /** Unicode: "U+006B U+0072" **/
    NPR("NPR", "Nepalese Rupee", "\u20A8"), /** Unicode: "U+20A8" **/
    NZD("NZD", "New Zealand Dollar", "$"), /** Unicode: "U+0024" **/
    OMR("OMR", "Omani Rial", "\uFDFC"), /** Unicode: "U+FDFC" **/
    PAB("PAB", "Panamanian Balboa", "B/."), /** Unicode: "U+0042 U+002F U+002E" **/
    PEN("PEN", "Peruvian Nuevo Sol", "S/."), /** Unicode: "U+0053 U+002F U+002E" **/
    PGK("PGK", "Papua New Guinean Kina", "K"), /** Unicode: "U+004B" **/
    PHP("PHP", "Philippine Peso", "\u20B1"), /** Unicode: "U+20B1" **/
    PKR("PKR", "Pakistani Rupee", "\u20A8"), /** Unicode: "U+20A8" **/
    PLN("PLN", "Polish Zloty", "z\u0142"), /** Unicode: "U+007A U+0142" **/
    PYG("PYG", "Paraguayan Guarani", "Gs"), /** Unicode: "U+0047 U+0073" **/
    QAR("QAR", "Qatari Rial", "\uFDFC"), /** Unicode: "U+FDFC" **/
    RON("RON", "Romanian Leu", "lei"), /** Unicode: "U+006C U+0065 U+0069" **/
    RSD("RSD", "Serbian Dinar", "\u0414\u0438\u043D."), /** Unicode: "U+0414 U+0438 U+043D U+002E" **/
    RUB("RUB", "Russian Ruble", "\u20BD"), /** Unicode: "U+20BD" **/
    RWF("RWF", "Rwandan Franc", "FRw"), /** Unicode: "U+0046 U+0052 U+0077" **/
    SAR("SAR", "Saudi Riyal", "\uFDFC"), /** Unicode: "U+FDFC" **/
    SBD("SBD", "Solomon Islands Dollar", "$"), /** Unicode: "U+0024" **/
    SCR("SCR", "Seychellois Rupee", "\u20A8"), /** Unicode: "U+20A8" **/
    SDG("SDG", "Sudanese Pound", "SD"), /** Unicode: "U+0053 U+0044" **/
    SEK("SEK", "Swedish Krona", "kr"), /** Unicode: "U+006B U+0072" **/
    SGD("SGD", "Singapore Dollar", "$"), /** Unicode: "U+0024" **/
    SHP("SHP", "Saint Helena Pound", "\u00A3"), /** Unicode: "U+00A3" **/
    SLL("SLL", "Sierra Leonean Leone", "SLL"), /** Unicode: "U+0053 U+004C U+004C" **/
    SOS("SOS", "Somali Shilling", "S"), /** Unicode: "U+0053" **/
    SRD("SRD", "Surinamese Dollar", "$"), /** Unicode: "U+0024" **/
    STD("STD", "S\u00E3o Tom\u00E9 & Pr\u00EDncipe Dobra", "Db"), /** Unicode: "U+0044 U+0062" **/
    SVC("SVC", "Salvadoran Col\u00F3n", "\u20A1"), /** Unicode: "U+20A1" **/
    SYP("SYP", "Syrian Pound", "\u00A3"), /** Unicode: "U+00A3" **/
    SZL("SZL", "Swazi Lilangeni", "L"), /** Unicode: "U+004C" **/
    THB("THB", "Thai Baht", "\u0E3F"), /** Unicode: "U+0E3F" **/
    TJS("TJS", "Tajikistani Somoni", "TJS"), /** Unicode: "U+0054 U+004A U+0053" **/
    TMT("TMT", "Turkmenistani Manat", "TMT"), /** Unicode: "U+0054 U+004D U+0054" **/
    TND("TND", "Tunisian Dinar", "DT"), /** Unicode: "U+0044 U+0054" **/
    TOP("TOP", "Tongan Pa\u02BBanga", "T$"), /** Unicode: "U+0054 U+0024" **/
    TRY("TRY", "Turkish Lira", "\u20BA"), /** Unicode: "U+20BA" **/
    TTD("TTD", "Trinidad and Tobago Dollar", "TT$"), /** Unicode: "U+0054 U+0054 U+0024" **/
    TWD("TWD", "New Taiwan Dollar", "NT$"), /** Unicode: "U+004E U+0054 U+0024" **/
    TZS("TZS", "Tanzanian Shilling", "TSh"), /** Unicode: "U+0054 U+0053 U+0068" **/
    UAH("UAH", "Ukrainian Hryvnia", "\u20B4"), /** Unicode: "U+20B4" **/
    UGX("UGX", "Ugandan Shilling", "USh"), /** Unicode: "U+0055 U+0053 U+0068" **/
    USD("USD", "United States Dollar", "$"), /** Unicode: "U+0024" **/
    UYU("UYU", "Uruguayan Peso", "$U"), /** Unicode: "U+0024 U+0055" **/
    UZS("UZS", "Uzbekistan Som", "\u043B\u0432"), /** Unicode: "U+043B U+0432" **/
    VEF("VEF", "Venezuelan Bol\u00EDvar", "Bs"), /** Unicode: "U+0042 U+0073" **/
    VND("VND", "Vietnamese Dong", "\u20AB"), /** Unicode: "U+20AB" **/
    VUV("VUV", "Vanuatu Vatu", "VT"), /** Unicode: "U+0056 U+0054" **/
    WST("WST", "Samoan Tala", "WS$"), /** Unicode: "U+0057 U+0053 U+0024" **/
    XAF("XAF", "CFA Franc BEAC", "XAF"), /** Unicode: "U+0058 U+0041 U+0046" **/
    XCD("XCD", "East Caribbean Dollar", "$"), /** Unicode: "U+0024" **/
    XDR("XDR", "Special Drawing Rights", "SDR"), /** Unicode: "U+0053 U+0044 U+0052" **/
    XOF("XOF", "CFA Franc BCEAO", "XOF"), /** Unicode: "U+0058 U+004F U+0046" **/
    XPF("XPF", "CFP Franc", "XPF"), /** Unicode: "U+0058 U+0050 U+0046" **/
    YER("YER", "Yemeni Rial", "\uFDFC"), /** Unicode: "U+FDFC" **/
    ZAR("ZAR", "South African Rand", "R"), /** Unicode: "U+0052" **/
    ZWL("ZWL", "Zimbabwean Dollar", "Z$"); /** Unicode: "U+005A U+0024" **/

    private final String code;
    private final String name;
    private final String symbol;

    /**
     * Every constant passes its own constant name as code, so getCode() and valueOf() agree. All
     * three arguments are non-null string literals.
     */
    private CurrencyCode(
            final String code,
            final String name,
            final String symbol) {

        this.code = code;
        this.name = name;
        this.symbol = symbol;
    }

    /**
     * The currency of the user's locale when it has this symbol; otherwise a linear scan with
     * exact, case-sensitive matching, returning the first entry in declaration order. It returns
     * null when nothing matches, including for a null argument, since equals(null) is false.
     */
    public static CurrencyCode findBySymbol(final String symbol) {
        try {
            CurrencyCode local = valueOf(java.util.Currency.getInstance(java.util.Locale.getDefault()).getCurrencyCode());
            if (local.symbol.equals(symbol)) return local;
        } catch (IllegalArgumentException | NullPointerException e) {
            // The locale names no country, or a currency that is not listed here.
        }
        for (CurrencyCode candidate: CurrencyCode.values()) {
            if (candidate.symbol.equals(symbol)) return candidate;
        }

        return null;
    }

    public String getCode() {
        return this.code;
    }

    public String getName() {
        return this.name;
    }

    public String getSymbol() {
        return this.symbol;
    }
}
