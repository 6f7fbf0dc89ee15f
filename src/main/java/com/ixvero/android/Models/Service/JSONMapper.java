/*
 * Runtime annotation naming the JSON key for a field whose Java name differs; both field lookups
 * read it by reflection.
 */
package com.ixvero.android.Models.Service;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * RUNTIME retention is required for getAnnotation to see this annotation.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface JSONMapper {

    String jsonName();
}
