package cn.miteren.activity;

import android.app.Activity;

/** Stand-in for the forgotten-password screen, whose code is not part of this project: it opens empty. */
public class GetBackPassActivity extends Activity {
}
