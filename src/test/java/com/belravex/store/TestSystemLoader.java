package com.belravex.store;

/**
 * The test JVM's system class loader. RxJava 1 and Conscrypt probe android.os.Build through the system class loader,
 * where the un-instrumented android-all fails to initialise it; hiding it there makes them take their non-Android
 * path, while Robolectric's sandbox keeps its own android classes.
 */
public class TestSystemLoader extends ClassLoader {
    public TestSystemLoader(ClassLoader parent) {
        super(parent);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (name.startsWith("android.os.Build")) throw new ClassNotFoundException(name);
        return super.loadClass(name, resolve);
    }
}
