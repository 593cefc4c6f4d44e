/*
 * Checks objects by reflection for null or empty fields, using per-class field lists that init
 * must build first. init records, keyed by the class's hashCode, which fields are required and
 * which of those must also be non-empty, the latter stored as field hash codes. A field is
 * required when the class carries @NotNull, in which case every field without @Ignore counts, or
 * when the field itself carries @NotNull. hasNull reads each required field, recursing into values
 * whose class carries @NotNull and into elements of collections, map values and object arrays, and
 * returns true at the first failure. Calling hasNull on a class that init never registered, or
 * that had no required fields, throws VerifyException.
 */
package com.ralvalor.safecenter.secret.core.verify;

import com.ralvalor.platform.common.lite.kit.StrKit;
import com.ralvalor.platform.scan.ClassScanUtil;
import com.ralvalor.safecenter.secret.core.verify.annotation.Ignore;
import com.ralvalor.safecenter.secret.core.verify.annotation.NotNull;
import com.ralvalor.safecenter.secret.core.verify.exception.VerifyException;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.reflect.FieldUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>对象的校验工具，使用反射对标注@NotNull的属性进行校验
 */

public class VerifyUtil {

    /**
     * Required fields per class, keyed by Class.hashCode(); an entry exists only when the class
     * had at least one required field, and its presence also marks the class as initialized.
     */
    private static final Map<Integer, Field[]> notNullFields = new ConcurrentHashMap<>();
    /**
     * Per class, the required fields that must also be non-empty; these are consulted only after a
     * field has passed the null check.
     */
    private static final Map<Integer, Integer[]> notEmptyFields = new ConcurrentHashMap<>(); // field.hashCode()
    protected static Logger logger = LoggerFactory.getLogger(VerifyUtil.class);

    public static void init(Class<?> clazz) {
        Integer classHashCode = clazz.hashCode();

        // 防止重复初始化
        if (notNullFields.containsKey(classHashCode)) return;

        NotNull notNullAnnForClass = clazz.getAnnotation(NotNull.class);
        // With class-level @NotNull, a field's own @NotNull.notEmpty takes precedence, and the
        // class's notEmpty applies only to fields that have no annotation of their own.
        if (null != notNullAnnForClass) {
            Field[] notNullFieldArr = null;
            Integer[] notEmptyFieldArr = null;
            // FieldUtils.getAllFields includes superclass fields, so inherited fields are checked
            // too.
            for (Field field : FieldUtils.getAllFields(clazz)) {
                if (null != field.getAnnotation(Ignore.class)) continue;

                // ArrayUtils.add starts a new array when given null, so each array grows one field
                // at a time.
                notNullFieldArr = ArrayUtils.add(notNullFieldArr, field);

                NotNull notNullAnn = field.getAnnotation(NotNull.class);
                if (null != notNullAnn) {
                    if (notNullAnn.notEmpty())
                        notEmptyFieldArr = ArrayUtils.add(notEmptyFieldArr,
                                field.hashCode());
                } else if (notNullAnnForClass.notEmpty()) {
                    notEmptyFieldArr = ArrayUtils.add(notEmptyFieldArr, field.hashCode());
                }
            }

            if (!ArrayUtils.isEmpty(notNullFieldArr))
                notNullFields.put(classHashCode, notNullFieldArr);
            if (!ArrayUtils.isEmpty(notEmptyFieldArr))
                notEmptyFields.put(classHashCode, notEmptyFieldArr);
        } else {
            // Without a class-level annotation, only fields carrying @NotNull are required.
            Field[] notNullFieldArr = null;
            Integer[] notEmptyFieldArr = null;
            for (Field field : FieldUtils.getAllFields(clazz)) {
                if (null != field.getAnnotation(Ignore.class)) continue;

                NotNull notNullAnn = field.getAnnotation(NotNull.class);
                if (null != notNullAnn) {
                    notNullFieldArr = ArrayUtils.add(notNullFieldArr, field);
                    if (notNullAnn.notEmpty())
                        notEmptyFieldArr = ArrayUtils.add(notEmptyFieldArr,
                                field.hashCode());
                }
            }

            if (!ArrayUtils.isEmpty(notNullFieldArr))
                notNullFields.put(classHashCode, notNullFieldArr);
            if (!ArrayUtils.isEmpty(notEmptyFieldArr))
                notEmptyFields.put(classHashCode, notEmptyFieldArr);
        }
    }

    public static void init(String packageName) {
        // Each class found in the package is registered; classes with no required fields leave no
        // entry.
        for (Class<?> clazz : ClassScanUtil.getClasses(packageName))
            init(clazz);
    }

    public static boolean hasNull(Object obj) {
        // A null object counts as failing, including nested values and collection elements reached
        // by recursion.
        if (null == obj)
            return true;

        Integer classHashCode = obj.getClass().hashCode();

        // Unregistered classes and registered classes with no required fields are treated alike
        // and throw.
        if (!notNullFields.containsKey(classHashCode))
            throw new VerifyException(String.format("类【%s】不包含标注@NotNull的属性或未调用BeanUtil.init进行初始化",
                    obj.getClass()));

        for (Field field : notNullFields.get(classHashCode)) {
            try {
                // The true flag forces access, so private fields are read too.
                Object value = FieldUtils.readField(field, obj, true);

                if (null == value) {
                    logger.error("Class [{}] Field [{}] is NULL ! ", obj.getClass(), field);
                    return true;
                }

                // A nested value whose class carries @NotNull is checked recursively and skips
                // this field's notEmpty test; that nested class must also have been passed to
                // init, or the recursive call throws.
                if (null != value.getClass().getAnnotation(NotNull.class)) {
                    if (hasNull(value)) return true;
                    continue;
                }

                // Only fields recorded as notEmpty go on; matching uses Field.hashCode, which
                // combines the declaring class and the field name.
                if (!notEmptyFields.containsKey(classHashCode)) continue;
                if (!ArrayUtils.contains(notEmptyFields.get(classHashCode),
                        field.hashCode())) continue;

                // The branch is chosen by the field's declared type, so a field declared as Object
                // holding a String skips every emptiness check.
                if (String.class.isAssignableFrom(field.getType())) {
                    if (StrKit.isBlank(value.toString()))
                        return true;
                } else if (Collection.class.isAssignableFrom(field.getType())) {
                    // Example: for a list [a, b] whose first element's class has @NotNull, both a
                    // and b are checked recursively; a list ["x", null] is only checked for being
                    // non-empty.
                    Object[] valueArray = ((Collection<?>) value).toArray();
                    if (isEmpty(valueArray)) return true;
                    // Only the first element's class decides whether every element is checked
                    // recursively; a null first element fails the check.
                    if (null == valueArray[0] || null != valueArray[0].getClass().getAnnotation(NotNull.class))
                        for (Object v : valueArray)
                            if (hasNull(v)) return true;
                } else if (Map.class.isAssignableFrom(field.getType())) {
                    // Only the map's values are checked; keys are never inspected.
                    Object[] valueArray = ((Map<?, ?>) value).values().toArray();
                    if (isEmpty(valueArray)) return true;
                    if (null == valueArray[0] || null != valueArray[0].getClass().getAnnotation(NotNull.class))
                        for (Object v : valueArray)
                            if (hasNull(v)) return true;
                } else if (field.getType().isArray()) {
                    // A primitive array is only checked for emptiness.
                    if (Array.getLength(value) == 0) return true;
                    if (field.getType().getComponentType().isPrimitive()) continue;
                    // The cast holds because a non-primitive component type means the value is an
                    // Object array.
                    Object[] valueArray = (Object[]) value;
                    if (isEmpty(valueArray)) return true;
                    if (null == valueArray[0] || null != valueArray[0].getClass().getAnnotation(NotNull.class))
                        for (Object v : valueArray)
                            if (hasNull(v)) return true;
                }
            } catch (IllegalAccessException e) {
                // Read failures are rethrown as VerifyException naming the class and the field.
                throw new VerifyException(String.format("读取【%s】的属性【%s】的值失败",
                        obj.getClass(), field.getName()), e);
            }
        }

        // Reached only when every required field passed.
        return false;
    }

    public static boolean hasNotNull(Object obj) {
        return !hasNull(obj);
    }

    /**
     * A null array counts as empty, as do null collections and maps in the overloads below.
     */
    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
