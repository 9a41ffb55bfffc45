/*
 * Runtime-retained injection qualifier that marks one distinct binding of a type.
 */
package io.elteren.shutapp.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

@Qualifier
@Retention(RetentionPolicy.RUNTIME)
public @interface ForApplication {
}
