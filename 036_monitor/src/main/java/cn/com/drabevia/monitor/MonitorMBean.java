/*
 * Wraps any object as a JMX dynamic MBean by reflecting over its public methods once, at
 * construction. Supported getters become attributes, "do" methods become operations, and the
 * values of a type-level MonitorNotificationType annotation become notification types.
 * getAttribute and setAttribute find the attribute by name in the collected list and then look up
 * and call the accessor on the target again. invoke matches a target method by its name and
 * parameter type names. getMBeanInfo builds its result lazily from the lists and caches it, and
 * sendNotification broadcasts through the inherited NotificationBroadcasterSupport with sequence
 * numbers from a shared counter.
 */
package cn.com.drabevia.monitor;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanConstructorInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;
import javax.management.ObjectName;
import javax.management.ReflectionException;

/**
 * jmx mbean 封装bean
 */
public class MonitorMBean extends NotificationBroadcasterSupport implements DynamicMBean {
    // 支持的属性返回类型
    @SuppressWarnings("unchecked")
    private static final List SUPPORTED_RETURN_TYPES = Arrays.asList(boolean.class, short.class, int.class,
        char.class, long.class, float.class, double.class, Boolean.class, Short.class, Integer.class,
        Character.class, Long.class, Float.class, Double.class, String.class);
    // 属性
    private List<MBeanAttributeInfo> attributeList = new ArrayList<MBeanAttributeInfo>();
    // 缓存的mbean信息
    private MBeanInfo cacheInfo;
    // 缓存过程中是否有变化，如果有变化,需要重置缓存值
    private boolean changed = false;
    // 通知
    private List<MBeanNotificationInfo> notifications = new ArrayList<MBeanNotificationInfo>();
    // 通知序列号
    private AtomicLong notificationSeqNo = new AtomicLong(System.currentTimeMillis());
    // 对象名称
    private ObjectName objectName;
    // 操作
    private List<MBeanOperationInfo> operationList = new ArrayList<MBeanOperationInfo>();
    // 目标对象
    private Object target;
    // 目标对象描述
    private String targetDescription = "";

    /**
     * 创建一个mbean
     * 
     * @param objectName
     * @param target
     */
    public MonitorMBean(ObjectName objectName, Object target) {
        // objectName becomes the source of every notification sent by sendNotification.
        this.objectName = objectName;
        this.target = target;
        // target must be non-null, since its runtime class is read here and again on every
        // attribute, operation and notification call.
        Class<?> c = target.getClass();
        this.targetDescription = c.getName();
        // generateInfo is the only code that fills the attribute, operation and notification
        // lists, so the MBeanInfo cached from them stays consistent with what the get, set and
        // invoke methods accept.
        this.generateInfo();
    }

    /**
     * 通过反射获取对象的操作、属性信息，通过annotation获取通知信息
     */
    private void generateInfo() {
        // getMethods includes inherited public methods, so Object.getClass() is seen as the
        // attribute "Class"; its return type is unsupported, so it is skipped.
        Class<?> clazz = target.getClass();
        // 所有的 public getter方法变换成属性接口
        Method[] methods = clazz.getMethods();
        for (Method m : methods) {
            // 只获取getter、isser方法
            if (m.getParameterTypes().length != 0) {
                continue;
            }
            if (m.getReturnType() == null) {
                continue;
            }
            String name = null;
            // The prefix is checked only as text, e.g. getCount() gives "Count" and isActive()
            // gives "Active", whatever supported type the method returns.
            if (m.getName().startsWith("get")) {
                name = m.getName().substring(3);
            } else if (m.getName().startsWith("is")) {
                name = m.getName().substring(2);
            }

            if (name == null) {
                continue;
            }
            Class<?> returnClazz = m.getReturnType();
            // Only the types in SUPPORTED_RETURN_TYPES pass, e.g. int or Integer, but not a Date
            // or a List.
            if (!this.isSupportedType(returnClazz)) {
                continue;
            }
            Method setMethod = null;
            try {
                // The setter must be public, be named "set" plus the name, and take exactly the
                // getter's type: getCount() returning int pairs with setCount(int), not
                // setCount(Integer); if there is none, the attribute is read-only.
                setMethod = clazz.getMethod("set" + name, returnClazz);
            } catch (Exception e) {
                setMethod = null;
            }
            try {
                String attrDesc = name;
                // The library derives the type, readable/writable flags and isIs from the methods;
                // if it rejects them, the exception is swallowed and the attribute is left out.
                MBeanAttributeInfo attr =
                    new MBeanAttributeInfo(name, attrDesc, m, setMethod);
                this.attributeList.add(attr);
            } catch (Exception e) {
            }
        }
        // 查找操作方法
        Method[] allMethods = clazz.getMethods();
        for (Method m : allMethods) {
            // Names must start with "do" and be longer than two characters, so doReset qualifies
            // but a method named just "do" does not.
            if (!m.getName().startsWith("do")) {
                continue;
            }
            if (m.getName().length() <= 2) {
                continue;
            }
            // 如果有返回值，只接受简单返回值类型
            if (m.getReturnType() != void.class && !this.isSupportedType(m.getReturnType())) {
                continue;
            }
            // 参数类型不作限制
            for (Class<?> c : m.getParameterTypes()) {
                if (!this.isSupportedType(c)) {
                    continue;
                }
            }
            String desc = m.getName();
            // The method name serves as the description, and the signature and return type are
            // read from the Method.
            MBeanOperationInfo opInfo = new MBeanOperationInfo(desc, m);
            this.operationList.add(opInfo);
        }
        // 是否提供通知
        MonitorNotificationType typeAnno =
            clazz.getAnnotation(MonitorNotificationType.class);
        if (typeAnno == null) {
            return;
        }
        // 自定义通知
        for (String type : typeAnno.value()) {
            // E.g. the value "overload" on class a.b.Foo yields "a.b.Foo.overload", the same form
            // sendNotification builds from a short type.
            String fullName = clazz.getName() + "." + type;
            MBeanNotificationInfo n =
                new MBeanNotificationInfo(new String[] { fullName },
                    "javax.management.Notification", type);
            this.notifications.add(n);
        }
    }

    /**
     * 获取属性值
     */
    @Override
    public Object getAttribute(String key) throws AttributeNotFoundException, MBeanException,
        ReflectionException {
        // If both getX and isX exist, both entries named "X" are in the list, and the first one in
        // getMethods order is used.
        for (MBeanAttributeInfo attr : this.attributeList) {
            if (!attr.getName().equals(key)) {
                continue;
            }
            Object result = null;
            // The accessor name is rebuilt from isIs, so it is "is"+name only when the library
            // flagged an is-getter.
            String methodName = (attr.isIs() ? "is" : "get") + attr.getName();
            try {
                // Both a failed lookup and an exception thrown by the getter itself are wrapped in
                // ReflectionException.
                Method m = this.target.getClass().getMethod(methodName);
                result = m.invoke(this.target, new Object[0]);
            } catch (Exception e) {
                throw new ReflectionException(e);
            }
            return result;
        }
        throw new AttributeNotFoundException(key);
    }

    /**
     * 获取属性。忽略exception
     */
    @Override
    public AttributeList getAttributes(String[] attributes) {
        // Failures are recorded as null values, so the result has one entry per requested name, in
        // request order.
        AttributeList result = new AttributeList();
        for (String attrKey : attributes) {
            Object value = null;
            try {
                value = this.getAttribute(attrKey);
            } catch (Exception e) {
                // ignore
            }
            result.add(new Attribute(attrKey, value));
        }
        return result;
    }

    /**
     * 获取封装后的get方法、操作。
     */
    @Override
    public MBeanInfo getMBeanInfo() {
        // The cached info is built on the first call and the same instance is returned afterwards
        // unless changed is set; no constructors are advertised.
        if (this.changed || this.cacheInfo == null) {
            this.cacheInfo =
                new MBeanInfo(
                    this.target.getClass().getName(),
                    this.targetDescription,
                    this.attributeList.toArray(new MBeanAttributeInfo[0]),
                    new MBeanConstructorInfo[0], this.operationList
                        .toArray(new MBeanOperationInfo[0]), this.notifications
                        .toArray(new MBeanNotificationInfo[0]));
        }
        return this.cacheInfo;
    }

    /**
     * 获取事件
     */
    @Override
    public MBeanNotificationInfo[] getNotificationInfo() {
        // Read through the cached MBeanInfo so it matches what getMBeanInfo reports.
        return this.getMBeanInfo().getNotifications();
    }

    /**
     * 获取目标对象
     * 
     * @return Object
     */
    public Object getTarget() {
        return this.target;
    }

    /**
     * 执行行为。
     */
    @Override
    public Object invoke(String actionName, Object[] params, String[] signature)
            throws MBeanException, ReflectionException {
        // Matching runs over all public methods of the target, not only the "do" methods listed in
        // operationList.
        for (Method m : this.target.getClass().getMethods()) {
            if (!actionName.equals(m.getName())) {
                continue;
            }
            Class[] types = m.getParameterTypes();
            // Overloads are filtered first by argument count and then by Class.getName, which
            // gives "int" for primitives and e.g. "[Ljava.lang.String;" for arrays.
            if (types.length != signature.length) {
                continue;
            }
            int i = 0;
            boolean found = true;
            for (Class<?> type : types) {
                if (!type.getName().equals(signature[i++])) {
                    found = false;
                    break;
                }
            }
            if (!found) {
                continue;
            }
            try {
                // The first method that matches is called with params as given; any exception,
                // including one thrown by the method, becomes an MBeanException.
                return m.invoke(this.target, params);
            } catch (Exception e) {
                throw new MBeanException(e);
            }
        }
        // 方法不存在
        throw new MBeanException(new NoSuchMethodException(actionName));
    }

    /**
     * 是否是支持的返回值类型
     * 
     * @param returnType
     * @return boolean
     */
    private boolean isSupportedType(Class<?> returnType) {
        return SUPPORTED_RETURN_TYPES.contains(returnType);
    }

    /**
     * 发送通知。
     * 
     * @param shortType 通知类型（strings like "X.someprop"）
     * @param msg 通知消息
     * @param userData 用户自定义数据
     */
    public void sendNotification(String shortType, String msg,
        Map userData) {
        String fullType = null;
        // A dot after the first character marks a full type that is used as is. E.g. "overload"
        // sent on target a.b.Foo becomes "a.b.Foo.overload", while ".x" has its dot at 0 and
        // becomes "a.b.Foo..x".
        if (shortType.indexOf('.') > 0) {
            // 完整类型名
            fullType = shortType;
        } else {
            fullType = this.target.getClass().getName() + "." + shortType;
        }
        Notification n =
            new Notification(fullType, this.objectName, this.notificationSeqNo
                .incrementAndGet(), System.currentTimeMillis(), msg);
        // A null or empty map leaves the notification without user data.
        if (userData != null && userData.size() > 0) {
            n.setUserData(userData);
        }
        super.sendNotification(n);
    }

    /**
     * 发送通知。
     * 
     * @param shortType 通知类型（strings like "X.someprop"）
     * @param msg 通知消息
     * @param keyvalues 通知数据(键值对)
     */
    public void sendNotification(String shortType, String msg,
        String... keyvalues) {
        Map map = null;
        // Pairs are read as key, value. ("k1","v1","k2") gives {k1=v1}, a single element gives a
        // null map, a repeated key keeps its last value, and LinkedHashMap keeps insertion order.
        if (keyvalues != null && keyvalues.length > 1) {
            map = new LinkedHashMap(keyvalues.length / 2);
            for (int i = 0; i < keyvalues.length - 1; i += 2) {
                map.put(keyvalues[i], keyvalues[i + 1]);
            }
        }
        this.sendNotification(shortType, msg, map);
    }

    /**
     * 设置属性
     */
    @Override
    public void setAttribute(Attribute attribute) throws AttributeNotFoundException,
            InvalidAttributeValueException, MBeanException, ReflectionException {
        for (MBeanAttributeInfo attr : this.attributeList) {
            if (!attr.getName().equals(attribute.getName())) {
                continue;
            }
            Method getMethod = null;
            Method setMethod = null;
            String getMethodName = (attr.isIs() ? "is" : "get") + attribute.getName();
            try {
                getMethod = this.target.getClass().getMethod(getMethodName);
                String setMethodName = "set" + attribute.getName();
                // The setter is looked up with the getter's return type, so a read-only attribute
                // ends in AttributeNotFoundException.
                setMethod = this.target.getClass().getMethod(setMethodName, getMethod.getReturnType());
            } catch (Exception e) {
                throw new AttributeNotFoundException(attribute.getName());
            }
            try {
                // Reflection unboxes wrapper values for primitive setters; a value of the wrong
                // type fails and is wrapped in ReflectionException.
                setMethod.invoke(this.target, attribute.getValue());
            } catch (Exception e) {
                throw new ReflectionException(e);
            }
        }
    }

    /**
     * 设置属性
     */
    @Override
    public AttributeList setAttributes(AttributeList attributes) {
        AttributeList result = new AttributeList();
        for (Object o : attributes) {
            Attribute attribute = (Attribute) o;
            try {
                this.setAttribute(attribute);
                // Each successful entry is paired with the value read back through the getter; any
                // attribute that fails to set or read is left out of the result.
                result.add(new Attribute(attribute.getName(), this
                    .getAttribute(attribute.getName())));
            } catch (Exception e) {
            }
        }
        return result;
    }
}
