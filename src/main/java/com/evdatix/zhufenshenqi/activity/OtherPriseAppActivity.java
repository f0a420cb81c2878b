package com.evdatix.zhufenshenqi.activity;

/**
 * Page of a recommended app: the same web page as HelpActivity, with the extras "Title" and "Url".
 */
public class OtherPriseAppActivity extends HelpActivity {
}
