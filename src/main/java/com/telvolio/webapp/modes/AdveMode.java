package com.telvolio.webapp.modes;

/*广告图信息*/
public class AdveMode {
    public String picUrl;
    public String linkUrl;
}
