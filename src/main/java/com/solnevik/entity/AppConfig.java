/*
 * Pairs a school domain with an organization ID in a serializable bean, built either empty for the
 * setters or with both values at once. Values are kept as given, with no trimming or null checks;
 * AppConfigManage does that when saving.
 */
package com.solnevik.entity;

import java.io.Serializable;

/**
 * 学校（机构）配置：域名与机构ID
 */
public class AppConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	private String domain;
	private String orgId;

	public AppConfig() {
	}

	public AppConfig(String domain, String orgId) {
		this.domain = domain;
		this.orgId = orgId;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}
}
