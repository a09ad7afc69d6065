package cn.com.drabevia.ab.a5.runtime.boot;

import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.sdk.AbstractLFC;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.autoconfigure.AutoConfigurationPackages;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.core.type.filter.AssignableTypeFilter;
import org.springframework.stereotype.Component;
import org.springframework.util.ClassUtils;

/**
 * At start, after the workspace's classes are loaded (019's RCDCommandLineRunner, "workspace_classMap"),
 * puts into the base Context as "lfc_instanceMap" the Java LFCs (AbstractLFC classes) by class name:
 * those of the application's packages and those of the workspace.
 */
@Component
@Order(Ordered.LOWEST_PRECEDENCE)
public class LfcInstanceMapInitializer implements CommandLineRunner {

	private final BeanFactory beanFactory;

	public LfcInstanceMapInitializer(BeanFactory beanFactory) {
		this.beanFactory = beanFactory;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void run(String... args) throws Exception {
		Map<String, Class<?>> lfcs = new ConcurrentHashMap<String, Class<?>>();
		ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
		scanner.addIncludeFilter(new AssignableTypeFilter(AbstractLFC.class));
		for (String basePackage : AutoConfigurationPackages.get(beanFactory)) {
			for (BeanDefinition lfc : scanner.findCandidateComponents(basePackage)) {
				lfcs.put(lfc.getBeanClassName(), ClassUtils.forName(lfc.getBeanClassName(), getClass().getClassLoader()));
			}
		}
		Map<String, Class<?>> workspaceClasses = (Map<String, Class<?>>) Context.getBase().get("workspace_classMap");
		for (Class<?> clazz : workspaceClasses.values()) {
			if (AbstractLFC.class.isAssignableFrom(clazz)) {
				lfcs.put(clazz.getName(), clazz);
			}
		}
		Context.getBase().set("lfc_instanceMap", lfcs);
	}
}
