// Stand-in for Play services' field-name annotation: the name a field is stored under.
package com.google.android.gms.c;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface br {
    String a();
}
