package cn.miteren.activity;

import android.app.Activity;

/** Stand-in for the answering screen, whose code is not part of this project: it opens empty. */
public class StartTestActivity extends Activity {
}
