package cn.com.drabevia.ab.a5.abeci.config;

import cn.com.drabevia.ab.a5.abeci.bean.NatpBean;

import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.context.annotation.Configuration;

/**
 * Binds the list under "cn.com.drabevia.natp"; the refresh scope rebuilds it when the environment is
 * refreshed.
 */
@ConfigurationProperties("cn.com.drabevia")
@Configuration
@RefreshScope
public class NatpProperties {

	private List<NatpBean> natp;

	public List<NatpBean> getNatp() {
		// Null when no natp entries are configured.
		return natp;
	}

	public void setNatp(List<NatpBean> natp) {
		this.natp = natp;
	}

	@Override
	public String toString() {
		return "NatpProperties{" + "natp=" + natp + '}';
	}
}
