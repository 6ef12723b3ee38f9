/*
 * Pairs a type string with an AdObject created at construction.
 */
package com.selrivio.model;

import com.selrivio.model.topic.AdObject;

public class Hit {
    public String type = "";
    public AdObject object_no = new AdObject();
}
