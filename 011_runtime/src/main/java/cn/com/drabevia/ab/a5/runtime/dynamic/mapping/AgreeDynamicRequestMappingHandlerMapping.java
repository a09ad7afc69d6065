/*
 * Routes requests to methods of one handler object, using URL paths taken from a configurable
 * route table instead of fixed annotations. handleMapping reads each public method that carries
 * AgreeDynamicMapping and looks up its paths by mappingKey. It registers a HandlerMethod per path
 * and records the cloud-service flag. It runs at initialization and again whenever
 * AgreeDynamicMappingRefreshHandler reacts to a refresh. lookupHandlerMethod resolves a request by
 * exact path, then by URI template, and otherwise defers to the superclass. Both methods lock on
 * this instance, so a lookup never sees a half-rebuilt table.
 */
package cn.com.drabevia.ab.a5.runtime.dynamic.mapping;

import cn.com.drabevia.ab.a5.runtime.utils.CommonUtils;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.core.MethodIntrospector;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerMapping;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;
import org.springframework.web.util.UriTemplate;

public class AgreeDynamicRequestMappingHandlerMapping extends RequestMappingHandlerMapping {
    /**
     * Placeholder metadata for MethodIntrospector: returning a non-null value keeps every method
     * in the selection.
     */
    private static final Object ANY = new Object();
    private static final String VALUE = "value";
    private static final String PATHE = "path";
    /**
     * Name of the field inside the JDK annotation proxy's invocation handler that holds the
     * attribute values.
     */
    private static final String MEMBER_VALUES = "memberValues";
    /**
     * Keyed by normalized path. Insertion order decides which template wins when several match,
     * and a path configured for two methods keeps the later one.
     */
    private final Map<String, HandlerMethod> handlerMethods = new LinkedHashMap<String, HandlerMethod>();
    private final Object handler;
    private IDynamicMappingProperties dynamicMappingProperties;
    private AgreeDynamicMappingCloudServiceHolder isCloudServiceHolder = new AgreeDynamicMappingCloudServiceHolder();

    public AgreeDynamicRequestMappingHandlerMapping(Object handler, IDynamicMappingProperties dynamicMappingProperties) {
        this.handler = handler;
        this.dynamicMappingProperties = dynamicMappingProperties;
        this.isCloudServiceHolder.setName(handler.getClass().getSimpleName());
        // Integer.MIN_VALUE plus 520 puts this mapping ahead of mappings with larger order values,
        // so dynamic paths are tried first.
        this.setOrder(Ordered.HIGHEST_PRECEDENCE + 520);
    }

    /**
     * Overridden so that only the one handler passed to the constructor is scanned, instead of
     * every bean in the context.
     */
    @Override
    protected void initHandlerMethods() {
        this.handleMapping();
    }

    /**
     * Both tables are cleared before refilling, so paths dropped from the configuration stop
     * resolving after a refresh.
     */
    public synchronized void handleMapping() {
        if (logger.isDebugEnabled()) {
            logger.debug(String.format("initializing the handler [%s] methods", this.handler.getClass().getName()));
        }
        // clear hanlderMethods
        handlerMethods.clear();
        // clear isCloudServiceHolder
        isCloudServiceHolder.clear();

        Class<?> clazz = this.handler.getClass();

        // If the handler class carries neither Controller nor RequestMapping, the tables stay
        // empty after the clears above.
        if (isHandler(clazz)) {
            // getMethods returns only public methods, inherited ones included.
            Method[] methods = clazz.getMethods();

            for (Method method : methods) {
                AgreeDynamicMapping dynamicMapping = AnnotationUtils.getAnnotation(method, AgreeDynamicMapping.class);
                RequestMapping requestMapping = method.getDeclaredAnnotation(RequestMapping.class);
                if (CommonUtils.isNull(dynamicMapping)) {
                    continue;
                }

                // The table is read again for every annotated method, so a rebuild reflects
                // whatever the properties return at that moment.
                Map<String, List<String>> mappingProperties = this.dynamicMappingProperties.getMappingProperties();
                List<String> mappings = mappingProperties.get(dynamicMapping.mappingKey());
                String[] mappingPath = mappings.toArray(new String[mappings.size()]);
                if (!CommonUtils.isNull(mappingPath)) {
                    for (String path : mappingPath) {
                        HandlerMethod handlerMethod = this.createHandlerMethod(this.handler, method);
                        // A leading slash is added when missing, and markCloudService records the
                        // normalized path. For example, configured paths "query/a" and "/b/{id}"
                        // register "/query/a" and "/b/{id}".
                        handlerMethods.put((path = path.startsWith("/") ? path : "/" + path), handlerMethod);
                        markCloudService(dynamicMapping, path);
                        logger.info(String.format("Mapped URL path [%s] onto method [%s]", path, handlerMethod
                                .toString()));
                    }
                }

                // Only a RequestMapping declared directly on the method triggers the rewrite
                // below.
                if (!CommonUtils.isNull(requestMapping)) {
                    Method target = findMathod(clazz, method);
                    if (!CommonUtils.isNull(target)) {
                        RequestMapping requestMappingAnnotation = target.getDeclaredAnnotation(RequestMapping.class);
                        // The annotation instance is a JDK dynamic proxy whose handler keeps
                        // attribute values in a map. That map is changed in place, so later
                        // value() and path() calls on this instance return the configured paths as
                        // written, without the added slash, or an empty array.
                        InvocationHandler invocationHandler = Proxy.getInvocationHandler(requestMappingAnnotation);
                        try {
                            Field memberFiled = invocationHandler.getClass().getDeclaredField(MEMBER_VALUES);
                            makeAccessible(memberFiled);
                            Map<String, Object> memberValues = (Map<String, Object>) memberFiled.get(invocationHandler);
                            String[] targetValue = !CommonUtils.isEmpty(mappingPath) ? mappingPath : new String[0];
                            memberValues.put(VALUE, targetValue);
                            memberValues.put(PATHE, targetValue);
                        } catch (Exception e) {
                            logger.error("rewrite annotation attribute of RequestMapping error!", e);
                            CommonUtils.rethrowRuntimeException(() -> new IllegalStateException(
                                    "rewrite annotation attribute of RequestMapping error!", e));
                        }
                    }
                }
            }
        }
    }

    /**
     *
     * mark the path whether is cloudService
     *
     * @param dynamicMapping
     * @param path
     */
    private void markCloudService(AgreeDynamicMapping dynamicMapping, String path) {
        this.isCloudServiceHolder.mark(path,dynamicMapping.isCloudService());
    }

    /**
     * Finds the method, among those MethodIntrospector collects from clazz, whose name and
     * parameter types equal those of method. Returns null when none matches; findAny gives no
     * preference among several matches.
     */
    private Method findMathod(Class<?> clazz, Method method) {
        Map<Method, Object> selectMethod = selectMethod(clazz);
        Method target = selectMethod.keySet().stream().filter(methodKey -> matchMethod(methodKey, method)).findAny()
                .orElse(null);
        return target;
    }

    private Map<Method, Object> selectMethod(Class<?> userType) {
        Map<Method, Object> methods = MethodIntrospector
                .selectMethods(userType, (MethodIntrospector.MetadataLookup<Object>) method -> ANY);
        return methods;
    }

    /**
     * Return type and declaring class are not compared, only the name and the exact parameter type
     * arrays.
     */
    private boolean matchMethod(Method sourceMethod, Method targetMethod) {
        CommonUtils.requireNonNull(sourceMethod, "sourceMethod must not be null!");
        CommonUtils.requireNonNull(targetMethod, "targetMethod must not be null!");
        String targetMethodName = targetMethod.getName();
        String sourceMethodName = sourceMethod.getName();
        Class<?>[] targetParameterTypes = targetMethod.getParameterTypes();
        Class<?>[] sourceParameterTypes = sourceMethod.getParameterTypes();
        return targetMethodName.equals(sourceMethodName) && Arrays.equals(targetParameterTypes, sourceParameterTypes);
    }

    /**
     * setAccessible is called only when the member or its declaring class is non-public and access
     * is not already enabled.
     */
    public static <T extends AccessibleObject & Member> void makeAccessible(final T member) {
        if (!isAccessible(member) && !member.isAccessible()) {
            member.setAccessible(true);
        }
    }

    public static <T extends AccessibleObject & Member> boolean isAccessible(final T member) {
        CommonUtils.requireNonNull(member, "No member provided");
        return Modifier.isPublic(member.getModifiers())
                && Modifier.isPublic(member.getDeclaringClass().getModifiers());
    }

    /**
     * findAnnotation also searches superclasses, interfaces and meta-annotations, so a class
     * annotated with RestController counts as a Controller.
     */
    @Override
    protected boolean isHandler(Class<?> beanType) {
        return (AnnotationUtils.findAnnotation(beanType, Controller.class) != null
                || AnnotationUtils.findAnnotation(beanType, RequestMapping.class) != null);
    }

    @Override
    protected HandlerMethod lookupHandlerMethod(String urlPath, HttpServletRequest request) throws Exception {
        if (logger.isDebugEnabled()) {
            logger.debug(String.format("looking up handler [%s] for path: %s", this.handler.getClass().getName(),
                    urlPath));
        }
        // Uses the same monitor as handleMapping, so lookups wait while the table is being
        // rebuilt.
        synchronized (this) {
            HandlerMethod handlerMethod = this.handlerMethods.get(urlPath);
            if (!CommonUtils.isNull(handlerMethod)) {
                logLookup(handlerMethod, urlPath);
                return handlerMethod;
            } else {
                // Without an exact hit, the keys are tried as URI templates in insertion order.
                // The first match also stores its variables for argument binding: "/b/{id}"
                // against "/b/42" stores id=42.
                for (String path : this.handlerMethods.keySet()) {
                    UriTemplate template = new UriTemplate(path);
                    if (template.matches(urlPath)) {
                        request.setAttribute(HandlerMapping.URI_TEMPLATE_VARIABLES_ATTRIBUTE, template.match(urlPath));
                        logLookup(handlerMethods.get(path), urlPath);
                        return handlerMethods.get(path);
                    }
                }
            }
        }
        // Reached only when no dynamic path matches.
        return super.lookupHandlerMethod(urlPath, request);
    }

    private void logLookup(HandlerMethod handlerMethod, String urlPath) {
        if (logger.isDebugEnabled()) {
            if (handlerMethod != null) {
                logger.debug("Returning handler method [" + handlerMethod + "]");
            } else {
                logger.debug(String.format("Did not find handler [%s] method for [%s]", this.handler.getClass()
                        .getName(), urlPath));
            }
        }
    }

    /**
     * Exposes the per-path cloud-service flags filled by handleMapping. A holder set through the
     * setter is cleared and refilled on the next rebuild.
     */
    public AgreeDynamicMappingCloudServiceHolder getIsCloudServiceHolder() {
        return isCloudServiceHolder;
    }

    public void setIsCloudServiceHolder(AgreeDynamicMappingCloudServiceHolder isCloudServiceHolder) {
        this.isCloudServiceHolder = isCloudServiceHolder;
    }
}
