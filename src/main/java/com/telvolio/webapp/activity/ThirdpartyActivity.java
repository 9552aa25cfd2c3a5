package com.telvolio.webapp.activity;

/*打开其他站点的页面*/
public class ThirdpartyActivity extends WebActivity {
}
