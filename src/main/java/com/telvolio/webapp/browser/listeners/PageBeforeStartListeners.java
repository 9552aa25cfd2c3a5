package com.telvolio.webapp.browser.listeners;

/*页面开始加载前的监听（目前无调用方）*/
public class PageBeforeStartListeners {
}
