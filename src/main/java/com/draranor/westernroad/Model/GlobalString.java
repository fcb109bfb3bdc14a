/*
 * Holds one text entry: identifier, code, name and type, optionally with a local code, a numeric
 * ID and a link to another entry. Each constructor fills a different subset of fields; fields it
 * skips stay null, or 0 for ID, and nothing sets them later.
 */
package com.draranor.westernroad.Model;

public class GlobalString {

    String StringID;
    String Code;
    String Name;
    String Type;
    String LocalCode;
    int ID;
    /**
     * Another entry this one refers to; only the six-argument constructor sets it.
     */
    GlobalString Reference;

    public GlobalString(String stringID, String code, String name, String type, String refrence, GlobalString refrenceglobal) {
        StringID = stringID;
        Code = code;
        Name = name;
        Type = type;
        LocalCode = refrence;
        Reference = refrenceglobal;
    }

    public GlobalString(String stringID, String code, String name, String type) {
        StringID = stringID;
        Code = code;
        Name = name;
        Type = type;
    }

    /**
     * Takes name before code, the reverse order of the other two constructors.
     */
    public GlobalString(String name, String code, int id) {
        Name = name;
        Code = code;
        ID = id;
    }

    public String getStringID() {
        return StringID;
    }

    public String getCode() {
        return Code;
    }

    public String getName() {
        return Name;
    }

    public String getType() {
        return Type;
    }

    public String getLocalCode() {
        return LocalCode;
    }

    public int getID() {
        return ID;
    }

    public GlobalString getReference() {
        return Reference;
    }
}
