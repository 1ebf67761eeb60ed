package cn.miteren.activity;

import android.app.Activity;

/** Stand-in for the payment screen, whose code is not part of this project: it opens empty. */
public class Activity_PayInfo extends Activity {
}
