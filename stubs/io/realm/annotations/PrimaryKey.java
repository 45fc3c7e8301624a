// Stand-in for Realm Java's io.realm.annotations.PrimaryKey (the real Realm cannot run on this JVM).
// Target FIELD only, so Kotlin puts `@PrimaryKey var x` on the backing field, where Realm reads it.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
