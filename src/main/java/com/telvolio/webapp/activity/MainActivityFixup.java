package com.telvolio.webapp.activity;

/*启动页：打开首页*/
public class MainActivityFixup extends WebActivity {
}
