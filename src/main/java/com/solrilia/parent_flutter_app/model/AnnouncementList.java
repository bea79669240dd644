package com.solrilia.parent_flutter_app.model;

import java.util.List;

/**
 * The class ids an announcement is for, read from its ACDCYRID JSON, e.g. {"classIds":["7","8"]}.
 */
public class AnnouncementList {

    /**
     * Null when the JSON has no classIds key.
     */
    private List<String> classIds;

    public List<String> getClassIds() {
        return classIds;
    }
}
