package com.telvolio.webapp.modes;

/*APP 更新信息*/
public class UpdateMode {
    public int versionCode;
    public String versionName;
    public String downloadUrl;
    public String description;
}
