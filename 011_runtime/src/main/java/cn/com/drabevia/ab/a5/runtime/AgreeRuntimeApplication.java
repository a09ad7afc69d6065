package cn.com.drabevia.ab.a5.runtime;

import cn.com.drabevia.ab.a5.runtime.annotation.eci.adaptor.AgreeECIAdaptorScan;
import cn.com.drabevia.ab.a5.runtime.annotation.eci.communication.component.AgreeECICommunicationComponentScan;
import cn.com.drabevia.ab.a5.runtime.annotation.jsondata.AgreeJSONDataScan;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.AgreeLogicletScan;
import cn.com.drabevia.ab.a5.runtime.annotation.parser.AgreeDocumentParserScan;
import cn.com.drabevia.ab.a5.runtime.annotation.process.AgreeProcessDefinitionAdapterScan;
import cn.com.drabevia.ab.a5.runtime.boot.DocumentParserLoader;
import cn.com.drabevia.ab.a5.runtime.exception.LicenseValidateFailException;
import cn.com.drabevia.ab.a5.runtime.resource.ResourceDocumentTable;
import cn.com.drabevia.ab.a5.runtime.utils.CommonUtils;
import cn.com.drabevia.adps.AdpsInstance;
import cn.com.drabevia.ab.a5.runtime.utils.LicenseUtil;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.web.servlet.ServletComponentScan;
import org.springframework.context.annotation.Bean;
import org.springframework.web.client.RestTemplate;

/**
 * Starts the server runtime: the beans of the runtime parts, the servlets of
 * a5.runtime.servlets, and (read off this class by the runtime) the packages of the logiclets,
 * document parsers, process definition adapters, ECI adaptors and components and JSON data.
 */
@SpringBootApplication(scanBasePackages = { "cn.com.drabevia.ab.a5", "cn.com.drabevia.ab.abx.rcd", "log.cn.com.agree.ab.a5.runtime" })
@ServletComponentScan(basePackages = "cn.com.drabevia.ab.a5.runtime.servlets")
@AgreeLogicletScan(basePackages = { "cn.com.drabevia.ab.a5.runtime.logiclet", "cn.com.drabevia.ab.a4.pub.lfc.guilin.bank.util" })
@AgreeDocumentParserScan(basePackages = { "cn.com.drabevia.ab.a5.runtime.parser", "cn.com.drabevia.ab.a5.abeci.parser" })
@AgreeProcessDefinitionAdapterScan(basePackages = "cn.com.drabevia.ab.a5.runtime.process")
@AgreeECIAdaptorScan(basePackages = "cn.com.drabevia.ab.a5.abeci")
@AgreeECICommunicationComponentScan(basePackages = "cn.com.drabevia.ab.a5.abeci")
@AgreeJSONDataScan(basePackages = "cn.com.drabevia.ab.a5")
public class AgreeRuntimeApplication {

	/** Starts only with a valid licence (LicenseUtil.checkLicense, in the config folder). */
	public static void main(String[] args) {
		String licenseError = LicenseUtil.checkLicense();
		if (licenseError != null) {
			throw new LicenseValidateFailException(licenseError);
		}
		SpringApplication.run(AgreeRuntimeApplication.class, args);
	}

	@Bean
	public RestTemplate restTemplate() {
		return new RestTemplate();
	}

	/** The ADPS store the task-step process keeps its sessions in. */
	@Bean
	public AdpsInstance adpsInstance() {
		return new AdpsInstance();
	}

	/** The workspace's documents, read by the parsers of @AgreeDocumentParserScan. */
	@Bean
	public ResourceDocumentTable resourceDocumentTable() throws Exception {
		ResourceDocumentTable rdt = new ResourceDocumentTable(CommonUtils.getWorkspaceDir());
		DocumentParserLoader.registerParsers(rdt, AgreeRuntimeApplication.class.getAnnotation(AgreeDocumentParserScan.class).basePackages());
		return rdt;
	}
}
