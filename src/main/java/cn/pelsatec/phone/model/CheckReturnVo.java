/*
 * Carries the reply to a client check: version and download details, whether an upgrade is forced,
 * a login status code and the driver and vehicle data. Plain getters and setters hold the state.
 * equals and hashCode compare every field except dv, so two replies that differ only in driver
 * data count as equal and hash alike.
 */
package cn.pelsatec.phone.model;

public class CheckReturnVo {
    private String version;
    private String downLoadUrl;
    private String newFeatureInfo;
    private boolean enforceUpgrade;
    private int loginStatus;
    private DriverAndVehicleVo dv;

    public DriverAndVehicleVo getDv() {
        return dv;
    }

    public void setDv(DriverAndVehicleVo dv) {
        this.dv = dv;
    }

    public int getLoginStatus() {
        return loginStatus;
    }

    public void setLoginStatus(int loginStatus) {
        this.loginStatus = loginStatus;
    }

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

    // 新功能
    public String getNewFeatureInfo() {
        return newFeatureInfo;
    }

    // 新功能
    public void setNewFeatureInfo(String newFeatureInfo) {
        this.newFeatureInfo = newFeatureInfo;
    }

    public boolean isEnforceUpgrade() {
        return enforceUpgrade;
    }

    public void setEnforceUpgrade(boolean enforceUpgrade) {
        this.enforceUpgrade = enforceUpgrade;
    }

    @Override
    public int hashCode() {
        // Starting from 1, each compared field is folded in as 31 * result + its hash, with a null
        // string adding 0. With all strings null, enforceUpgrade false and loginStatus 0, the
        // steps give 31, 2198, 68138, 2112278 and 65480618.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((downLoadUrl == null) ? 0 : downLoadUrl.hashCode());
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
        result = prime * result + (enforceUpgrade ? 1231 : 1237);
        result = prime * result + loginStatus;
        result = prime * result + ((newFeatureInfo == null) ? 0 : newFeatureInfo.hashCode());
        result = prime * result + ((version == null) ? 0 : version.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Comparing getClass rather than using instanceof means an instance of a subclass is never
        // equal to a plain CheckReturnVo.
        if (getClass() != obj.getClass())
            return false;
        CheckReturnVo other = (CheckReturnVo) obj;
        if (downLoadUrl == null) {
            if (other.downLoadUrl != null)
                return false;
        } else if (!downLoadUrl.equals(other.downLoadUrl))
            return false;
        if (enforceUpgrade != other.enforceUpgrade)
            return false;
        if (loginStatus != other.loginStatus)
            return false;
        if (newFeatureInfo == null) {
            if (other.newFeatureInfo != null)
                return false;
        } else if (!newFeatureInfo.equals(other.newFeatureInfo))
            return false;
        if (version == null) {
            if (other.version != null)
                return false;
        } else if (!version.equals(other.version))
            return false;
        return true;
    }
}
