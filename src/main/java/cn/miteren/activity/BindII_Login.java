package cn.miteren.activity;

import android.app.Activity;

/** Stand-in for the third-party account binding screen, whose code is not part of this project: it opens empty. */
public class BindII_Login extends Activity {
}
