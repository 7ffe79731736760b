/*
 * Holds the answer to a version check and is Serializable, so it can be passed around as one
 * object. newFeatureInfo packs several items into one string, and readers must split it on the |
 * character. enforceUpgrade is false when unset.
 */
package cn.pelsatec.phone.model;

import java.io.Serializable;

/**
 * 版本检查结果：最新版本、下载地址、新功能说明（以|分隔）和是否强制升级
 */
public class UpgradeInfo implements Serializable {

	/**
	 * Fixed serial version, so stored or passed instances stay readable while the fields remain
	 * compatible.
	 */
	private static final long serialVersionUID = -2094438570063611718L;
	/**
	 * 最新版本
	 */
	private String version;
	/**
	 * 下载地址，为空表示没有新版本
	 */
	private String downLoadUrl;
	/**
	 * 新功能
	 */
	private String newFeatureInfo;
	/**
	 * 是否强制升级
	 */
	private boolean enforceUpgrade;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDownLoadUrl() {
		return downLoadUrl;
	}

	public void setDownLoadUrl(String downLoadUrl) {
		this.downLoadUrl = downLoadUrl;
	}

	public String getNewFeatureInfo() {
		return newFeatureInfo;
	}

	public void setNewFeatureInfo(String newFeatureInfo) {
		this.newFeatureInfo = newFeatureInfo;
	}

	public boolean isEnforceUpgrade() {
		return enforceUpgrade;
	}

	public void setEnforceUpgrade(boolean enforceUpgrade) {
		this.enforceUpgrade = enforceUpgrade;
	}

}
