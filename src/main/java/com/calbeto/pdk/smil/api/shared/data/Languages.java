/*
 * Maps language codes to display names, preferring a language's native name and falling back to
 * its English default name when the native one is null or empty. A single eagerly created instance
 * builds a fixed HashMap from code to a private name pair in its constructor. getName does the
 * lookup and fallback, getNames applies it to each code of an array, and exists reports whether a
 * lookup yields a non-empty name. Lookups are exact and case-sensitive, so a code must be spelled
 * as its key, for example "pt-BR" rather than "pt-br".
 */
package com.calbeto.pdk.smil.api.shared.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class to deal with language information: aka language code to name lookup
 */
public class Languages {

    //private variables
    private static Languages instance = new Languages();

    //private map keyed by language code, with a Language data object as the payload
    private Map<String, Language>	languageMap;

    //static get instance method
    public static Languages getInstance() {
        // Returns the one instance created when the class is initialized, so the table is built
        // once and shared by every caller.
        return instance;
    }

    //private constructor
    private Languages() {
        // The map is filled only here; no method adds or removes entries after construction.
        languageMap = new HashMap<String, Language>();

        // Each entry pairs a code with an English default name and a native name; an empty native
        // name makes getName fall back to the default.
        languageMap.put("af",      new Language("Afrikaans", "Afrikaans"));
        languageMap.put("sq",      new Language("Albanian", "Shqip"));
        languageMap.put("am",      new Language("Amharic", ""));
        languageMap.put("ar",      new Language("Arabic", "\u0627\u0644\u0639\u0631\u0628\u064A\u0629"));
        languageMap.put("hy",      new Language("Armenian", ""));
        languageMap.put("as",      new Language("Assamese", ""));
        languageMap.put("az",      new Language("Azeri", "Az\u0259rbaycan"));
        languageMap.put("eu",      new Language("Basque", "Euskera"));
        languageMap.put("be",      new Language("Belarusian", "\u0411\u0435\u043B\u0430\u0440\u0443\u0441\u043A\u0430\u044F"));
        languageMap.put("bn",      new Language("Bengali", ""));
        languageMap.put("bs",      new Language("Bosnian", "Bosanski"));
        languageMap.put("bg",      new Language("Bulgarian", "\u0411\u044A\u043B\u0433\u0430\u0440\u0441\u043A\u0438"));
        languageMap.put("my",      new Language("Burmese", ""));
        languageMap.put("yue",     new Language("Cantonese", "\u7CA4\u8BED"));
        languageMap.put("ca",      new Language("Catalan", "Catal\u00E0"));
        languageMap.put("chr",     new Language("Cherokee", ""));
        languageMap.put("zh",      new Language("Chinese", "\u4E2D\u6587"));
        // Script and region variants are separate keys matched exactly. There is no fallback from
        // an unknown variant to its base code, and "zh-hans" is not found because HashMap keys are
        // case-sensitive.
        languageMap.put("zh-Hans", new Language("Chinese (Simplified)", "\u7B80\u4F53\u4E2D\u6587"));
        languageMap.put("zh-Hant", new Language("Chinese (Traditional)", "\u7E41\u9AD4\u4E2D\u6587"));
        languageMap.put("hr",      new Language("Croatian", "Hrvatski"));
        languageMap.put("ht",      new Language("Creole", "Krey\u00F2l"));
        languageMap.put("cs",      new Language("Czech", "\u010Ce\u0161tina"));
        languageMap.put("da",      new Language("Danish", "Dansk"));
        languageMap.put("dv",      new Language("Divehi", ""));
        languageMap.put("nl",      new Language("Dutch", "Nederlands"));
        languageMap.put("dz",      new Language("Dzongkha", ""));
        languageMap.put("bin",     new Language("Edo", ""));
        // English has an empty native name, so getName("en") returns the default name "English".
        languageMap.put("en",      new Language("English", ""));
        languageMap.put("et",      new Language("Estonian", "Eesti"));
        languageMap.put("fo",      new Language("Faeroese", ""));
        languageMap.put("fa",      new Language("Farsi", ""));
        languageMap.put("fil",     new Language("Filipino", ""));
        languageMap.put("fi",      new Language("Finnish", "Suomi"));
        languageMap.put("fr",      new Language("French", "Fran\u00E7ais"));
        languageMap.put("fy",      new Language("Frisian", ""));
        languageMap.put("ff",      new Language("Fulfulde", ""));
        languageMap.put("mk",      new Language("Macedonian", ""));
        languageMap.put("ga",      new Language("Gaelic", ""));
        languageMap.put("gl",      new Language("Galician", "Galego"));
        languageMap.put("ka",      new Language("Georgian", ""));
        languageMap.put("de",      new Language("German", "Deutsch"));
        languageMap.put("el",      new Language("Greek", "\u0395\u03BB\u03BB\u03B7\u03BD\u03B9\u03BA\u03AC"));
        languageMap.put("gn",      new Language("Guarani", ""));
        languageMap.put("gu",      new Language("Gujarati", ""));
        languageMap.put("ha",      new Language("Hausa", ""));
        languageMap.put("haw",     new Language("Hawaiian", ""));
        languageMap.put("he",      new Language("Hebrew", "\u05E2\u05D1\u05E8\u05D9\u05EA"));
        languageMap.put("hi",      new Language("Hindi", "\u0939\u093F\u0902\u0926\u0940"));
        languageMap.put("hu",      new Language("Hungarian", "Magyar"));
        languageMap.put("ibb",     new Language("Ibibio", ""));
        languageMap.put("is",      new Language("Icelandic", "\u00CDslenska"));
        languageMap.put("ig",      new Language("Igbo", ""));
        languageMap.put("id",      new Language("Indonesian", "Bahasa Indonesia"));
        // "iw" and "he" hold equal name pairs, so either code gives the same result from getName
        // and exists.
        languageMap.put("iw",      new Language("Hebrew", "\u05E2\u05D1\u05E8\u05D9\u05EA"));
        languageMap.put("iu",      new Language("Inuktitut", ""));
        languageMap.put("ik",      new Language("Inupiak", ""));
        languageMap.put("it",      new Language("Italian", "Italiano"));
        languageMap.put("ja",      new Language("Japanese", "\u65E5\u672C\u8A9E"));
        languageMap.put("kn",      new Language("Kannada", "\u0C95\u0CA8\u0CCD\u0CA8\u0CA1"));
        languageMap.put("kr",      new Language("Kanuri", ""));
        languageMap.put("ks",      new Language("Kashmiri", ""));
        languageMap.put("kk",      new Language("Kazakh", "\u049A\u0430\u0437\u0430\u049B"));
        languageMap.put("km",      new Language("Khmer", ""));
        languageMap.put("rn",      new Language("Kirundi/Kinyarwanda", ""));
        languageMap.put("kok",     new Language("Konkani", ""));
        languageMap.put("ko",      new Language("Korean", "\uD55C\uAD6D\uC5B4"));
        languageMap.put("ku",      new Language("Kurdish", "\u06A9\u0648\u0631\u062F\u06CC"));
        languageMap.put("ky",      new Language("Kyrgyz", "\u041A\u044B\u0440\u0433\u044B\u0437"));
        languageMap.put("lo",      new Language("Lao", ""));
        languageMap.put("la",      new Language("Latin", ""));
        languageMap.put("lv",      new Language("Latvian", "Latvie\u0161u"));
        languageMap.put("lt",      new Language("Lithuanian", "Lietuvi\u0161ka"));
        languageMap.put("ms",      new Language("Malay", "Bahasa melayu"));
        languageMap.put("mg",      new Language("Malagasy", ""));
        languageMap.put("ml",      new Language("Malayalam", ""));
        languageMap.put("mt",      new Language("Maltese", "Malti"));
        languageMap.put("cmn",     new Language("Mandarin", "\u5B98\u8BDD"));
        languageMap.put("mni",     new Language("Manipuri", ""));
        languageMap.put("mr",      new Language("Marathi", ""));
        languageMap.put("mn",      new Language("Mongolian", ""));
        languageMap.put("nd",      new Language("Ndebele", ""));
        languageMap.put("ne",      new Language("Nepali", ""));
        languageMap.put("no",      new Language("Norwegian", "Norsk"));
        languageMap.put("or",      new Language("Oriya", ""));
        languageMap.put("om",      new Language("Oromo", ""));
        languageMap.put("ps",      new Language("Pashto", "\u067E\u069A\u062A\u0648"));
        languageMap.put("pl",      new Language("Polish", "Polski"));
        languageMap.put("pt",      new Language("Portuguese", "Portugu\u00EAs"));
        // getName("pt-BR") returns this entry's native name, while getName("pt") returns the plain
        // Portuguese entry; the same holds for "es-MX" against "es".
        languageMap.put("pt-BR",   new Language("Portuguese (Brazil)", "Portugu\u00EAs Brasileiro"));
        languageMap.put("pa",      new Language("Punjabi", ""));
        languageMap.put("qu",      new Language("Quechua", ""));
        languageMap.put("rm",      new Language("Rhaeto-Romanic", ""));
        languageMap.put("ro",      new Language("Romanian", "Rom\u00E2n\u0103"));
        languageMap.put("ru",      new Language("Russian", "Pycc\u0138\u0438\u0439"));
        languageMap.put("se",      new Language("Sami", ""));
        languageMap.put("sa",      new Language("Sanskrit", ""));
        languageMap.put("sr",      new Language("Serbian", "Srpski \u0421\u0440\u043F\u0441\u043A\u0438"));
        languageMap.put("sn",      new Language("Shona", ""));
        languageMap.put("sd",      new Language("Sindhi", ""));
        languageMap.put("si",      new Language("Sinhalese", ""));
        languageMap.put("sk",      new Language("Slovak", "Sloven\u010Dina"));
        languageMap.put("sl",      new Language("Slovenian", "Sloven\u0161\u010Dina"));
        languageMap.put("wen",     new Language("Sorbian", ""));
        languageMap.put("so",      new Language("Somali", ""));
        languageMap.put("es",      new Language("Spanish", "Espa\u00F1ol"));
        languageMap.put("es-MX",   new Language("Spanish (Latin America)", "Espa\u00F1ol (M\u00E9xico)"));
        languageMap.put("st",      new Language("Sutu", ""));
        languageMap.put("sw",      new Language("Swahili", "Kiswahili"));
        languageMap.put("sv",      new Language("Swedish", "Svenska"));
        languageMap.put("syr",     new Language("Syriac", ""));
        languageMap.put("tg",      new Language("Tajik", ""));
        languageMap.put("tzm",     new Language("Tamazight", ""));
        languageMap.put("ta",      new Language("Tamil", ""));
        languageMap.put("tt",      new Language("Tatar", ""));
        languageMap.put("te",      new Language("Telugu", "\u0C24\u0C46\u0C32\u0C41\u0C17\u0C41"));
        languageMap.put("th",      new Language("Thai", "\u0E20\u0E32\u0E29\u0E32\u0E44\u0E17\u0E22"));
        languageMap.put("bo",      new Language("Tibetan", ""));
        languageMap.put("ti",      new Language("Tigrigna", ""));
        languageMap.put("ts",      new Language("Tsonga", ""));
        languageMap.put("tn",      new Language("Tswana", ""));
        languageMap.put("tr",      new Language("Turkish", "T\u03CBrk\u00E7e"));
        languageMap.put("tk",      new Language("Turkmen", ""));
        languageMap.put("uk",      new Language("Ukrainian", "\u0423\u043A\u0440\u0430\u0457\u043D\u0441\u044C\u043A\u0430"));
        languageMap.put("ur",      new Language("Urdu", "\u0627\u0631\u062F\u0648"));
        languageMap.put("uz",      new Language("Uzbek", "O'zbek"));
        languageMap.put("ve",      new Language("Venda", ""));
        languageMap.put("vi",      new Language("Vietnamese", "Ti\u00EA\u0301ng Vi\u00EA\u0323t"));
        languageMap.put("cy",      new Language("Welsh", "Cymraeg"));
        languageMap.put("xh",      new Language("Xhosa", ""));
        languageMap.put("ii",      new Language("Yi", ""));
        languageMap.put("yi",      new Language("Yiddish", ""));
        languageMap.put("yo",      new Language("Yoruba", "Yor\u00F9b\u00E1"));
        languageMap.put("zu",      new Language("Zulu", ""));
    }


    /**
     * Return the name for the given code.  The name will be the native name if present, default name otherwise.
     *
     * @param sCode language code to get name of
     * @return name associated with the code, or null if the code passed in is unknown
     */
    public String getName(String sCode) {
        // containsKey is checked first so an unknown code returns null before any field of a
        // missing entry is read. A null code also returns null here, because a HashMap lookup of a
        // null key finds no entry.
        if ( !(languageMap.containsKey(sCode)) ) {
            return null;
        }

        Language l = languageMap.get(sCode);
        String sName = l.nativeName;
        // Falls back to the default name when the native name is null or empty; for example "fr"
        // yields its native name, while "am" yields "Amharic".
        if (sName == null || sName.isEmpty()) {
            sName = l.defaultName;
        }

        return sName;
    }


    /**
     * Return a list of names for the given array of codes.
     *
     * @param arCodes array of language codes
     *
     * @return a list of names for the given array of codes.
     */
    public List<String> getNames(String [] arCodes) {
        // Builds a new list in array order with one result per code, so unknown or null codes
        // appear as null elements and duplicate codes give duplicate names. A null array throws
        // NullPointerException from the loop.
        List<String> arNames = new ArrayList<String>();
        for (String s : arCodes) {
            arNames.add(getName(s));
        }

        return arNames;
    }


    /**
     * Does this code exist??
     *
     * @param sCode the code to check
     *
     * @return true if the code has a name in the map, false otherwise.  Nulls are rejected.
     */
    public boolean exists(String sCode) {
        // Returns false for null up front rather than relying on the lookup.
        if (sCode == null) {
            return false;
        }

        // Every entry has a non-empty default name, so with this table the result is true exactly
        // when the code is a key. The emptiness test would only matter for an entry whose two
        // names were both empty.
        String s = getName(sCode);
        return (s != null && !s.isEmpty());
    }

    /**
     * The default (English) and native name of one language.
     */
    private static class Language {
        /**
         * English name, non-empty for every entry in the table and used whenever nativeName is
         * null or empty.
         */
        final String defaultName;
        /**
         * Name written in the language itself; empty for many entries, in which case getName uses
         * defaultName.
         */
        final String nativeName;

        /**
         * Both fields are final, so an entry cannot change after the table is built.
         */
        Language(String defaultName, String nativeName) {
            this.defaultName = defaultName;
            this.nativeName = nativeName;
        }
    }
}
