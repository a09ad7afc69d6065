/*
 * Event carrying a class loader and a set of classes. The constructor copies the given set into
 * its own HashSet, so later changes to the caller's set are not seen.
 */
package cn.com.drabevia.ab.a5.runtime.utils.event;

import java.util.HashSet;
import java.util.Set;

public class BankClassEvent implements Event{

    public BankClassEvent(ClassLoader classLoader,Set<Class<?>> classNameSet) {
        this.classLoader=classLoader;
        // A null set throws NullPointerException here.
        this.classSet.addAll(classNameSet);
    }

    public ClassLoader getClassLoader() {
        return classLoader;
    }

    public Set<Class<?>> getClassSet() {
        return classSet;
    }


    private ClassLoader classLoader;
    private Set<Class<?>> classSet=new HashSet<>();
}
