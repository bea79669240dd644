package com.solrilia.parent_flutter_app.model;

/**
 * One student as the Flutter side of the app stores it in the "flutter.students" JSON array.
 */
public class StudentRecord {

    /**
     * Gson fills these fields by name from the JSON keys, so renaming one stops it being read. A
     * key missing from a record leaves its field null.
     */
    private String yearId;
    private String classMapId;
    private String alias;
    private String classId;
    private String userId;

    public String getYearId() {
        return yearId;
    }

    public String getClassMapId() {
        return classMapId;
    }

    public String getAlias() {
        return alias;
    }

    public String getClassId() {
        return classId;
    }

    public String getUserId() {
        return userId;
    }
}
