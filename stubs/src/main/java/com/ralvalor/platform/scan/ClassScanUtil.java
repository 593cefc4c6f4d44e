/*
 * Stand-in for the framework's ClassScanUtil: the classes of a package and its sub-packages on the
 * class path, found with Spring's resource scanning.
 */
package com.ralvalor.platform.scan;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.type.classreading.CachingMetadataReaderFactory;
import org.springframework.core.type.classreading.MetadataReaderFactory;
import org.springframework.util.ClassUtils;

public class ClassScanUtil {

    public static Set<Class<?>> getClasses(String packageName) {
        PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
        MetadataReaderFactory readers = new CachingMetadataReaderFactory(resolver);
        Set<Class<?>> classes = new LinkedHashSet<>();
        try {
            for (Resource resource : resolver.getResources("classpath*:"
                    + ClassUtils.convertClassNameToResourcePath(packageName) + "/**/*.class")) {
                classes.add(ClassUtils.forName(readers.getMetadataReader(resource).getClassMetadata().getClassName(),
                        ClassScanUtil.class.getClassLoader()));
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("can not scan package " + packageName, e);
        }
        return classes;
    }
}
