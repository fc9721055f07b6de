/*
 * Runtime-retained annotation for fields only, holding one required int value that can be read
 * through reflection at run time.
 */
package com.zennomex.fashion.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface InjectView {

	int value();
}
