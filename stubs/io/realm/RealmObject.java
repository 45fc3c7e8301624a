// Stand-in for Realm Java's io.realm.RealmObject: the base of stored model classes. Model classes
// need a no-argument constructor (the store copies objects into fresh instances of their class).
package io.realm;

public abstract class RealmObject {
    protected RealmObject() {
    }
}
