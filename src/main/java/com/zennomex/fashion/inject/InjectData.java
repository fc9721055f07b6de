/*
 * Marker annotation with no members, kept at runtime and allowed on any target.
 */
package com.zennomex.fashion.inject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface InjectData {

}
