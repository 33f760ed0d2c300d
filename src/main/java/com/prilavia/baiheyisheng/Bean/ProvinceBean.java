/*
 * Pairs a province id with its display name; both are kept as Strings with no parsing or
 * validation.
 */
package com.prilavia.baiheyisheng.Bean;

/**
 * 省份 (show_list, type get_hospital without category1_id)
 */
public class ProvinceBean {
	private String provinceId;
	private String provinceName;

	public String getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}
}
