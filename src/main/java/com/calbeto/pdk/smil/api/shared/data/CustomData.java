package com.calbeto.pdk.smil.api.shared.data;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Holds custom name/value pairs under an optional namespace prefix and URI. map keeps names as
 * given, and searchMap keeps the same values under upper-cased names for case-insensitive lookup.
 */
public class CustomData {

    private static CustomData createInstance() {
        return new CustomData(null);
    }

    public CustomData() {
        this(null);
    }
    /**
     * Constructor for subclasses.  Potentially sets the name space data.
     * @param ns name space to take the prefix and uri from, may be null
     */
    public CustomData(NameSpace ns) {
        initialize(ns);
    }
    protected void initialize(NameSpace ns) {
        // With a null namespace, prefix and nameSpaceUrl stay null.
        if (ns != null) {
            this.prefix = ns.prefix;
            this.nameSpaceUrl =ns.uri;
        }
    }

    public Set<String> getTitles() {
        // Returns a copy of the names, so changing it does not change the stored values.
        Set<String> retSet = new HashSet<String>();
        for(String k : map.keySet()) {
            retSet.add(k);
        }
        return retSet;
    }
    /**
     *
     * @param name id of a custom field
     * @param caseInsensitive if true data will be returned even if case does not match
     */
    public String getValue(String name, boolean caseInsensitive) {
        // A null name throws NullPointerException. If two names differ only in case, the
        // case-insensitive lookup returns the value added last.
        return caseInsensitive ? searchMap.get(name.toUpperCase()) : map.get(name);
    }

    /**
     * Add a new custom value
     * @param name the unique id of the custom value
     * @param value the value of the custom value
     */
    public void addValue(String name,String value) {
        map.put(name, value);
        // Both maps must be written together. setMap and setSearchMap each replace one map without
        // touching the other.
        searchMap.put(name.toUpperCase(), value);
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getNameSpaceUrl() {
        return nameSpaceUrl;
    }

    public void setNameSpaceUrl(String nameSpaceUrl) {
        this.nameSpaceUrl = nameSpaceUrl;
    }

    public Map<String, String> getMap() {
        return map;
    }

    public void setMap(Map<String, String> map) {
        this.map = map;
    }

    public Map<String, String> getSearchMap() {
        return searchMap;
    }

    public void setSearchMap(Map<String, String> searchMap) {
        this.searchMap = searchMap;
    }

    public String prefix;
    public String nameSpaceUrl;

    protected Map<String, String> map = new HashMap<String, String>();
    protected Map<String, String> searchMap = new HashMap<String, String>();


}
