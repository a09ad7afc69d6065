/*
 * Stand-in for org.sapia.clazzy.JarClassLoader (Sapia Clazzy), which no
 * registry serves. Only what 027_resource's JarClassLoaderCustom uses: the
 * File constructor, getFile(), loadClass and an overridable findResource.
 * The jar is read through a URLClassLoader over that one jar.
 */
package org.sapia.clazzy;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Loads classes and resources from one jar file; the parent is the loader of
 * this class.
 */
public class JarClassLoader extends ClassLoader {

    private final File file;

    private final URLClassLoader jar;

    public JarClassLoader(File file) {
        super(JarClassLoader.class.getClassLoader());
        this.file = file;
        try {
            // no parent: it only looks into the jar
            this.jar = new URLClassLoader(new URL[] { file.toURI().toURL() }, null);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public File getFile() {
        return file;
    }

    protected Class<?> findClass(String name) throws ClassNotFoundException {
        InputStream in = jar.getResourceAsStream(name.replace('.', '/') + ".class");
        if (in == null) {
            throw new ClassNotFoundException(name);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            byte[] bytes = out.toByteArray();
            return defineClass(name, bytes, 0, bytes.length);
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }

    protected URL findResource(String name) {
        return jar.findResource(name);
    }
}
