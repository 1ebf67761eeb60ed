/*
 * Static helpers that reach the app through SysApplication's instance, so they work only after the
 * application's onCreate. They fetch drawables, tint a drawable from the app theme, inflate
 * layouts without a parent, parse JSON to null instead of throwing, and return the request keys
 * from Constants.
 */
package cn.miteren.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;

import cn.miteren.application.SysApplication;
import cn.miteren.jinrongzhuntiku.R;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class AppUtil {

	public static Context getContext() {
		return SysApplication.getInstance();
	}

	public static Drawable getDrawable(int id) {
		// The null theme means theme attributes inside the drawable are not resolved.
		return getContext().getResources().getDrawable(id, null);
	}

	/** Tints the drawable with the colour that attr has in the app's theme, bounds set */
	public static Drawable tintDrawable(Drawable drawable, int attr) {
		// A fresh theme with AppTheme applied makes the colour the same whichever activity calls
		// this.
		Resources.Theme theme = getContext().getResources().newTheme();
		theme.applyStyle(R.style.AppTheme, true);
		TypedValue value = new TypedValue();
		theme.resolveAttribute(attr, value, true);
		// mutate keeps the tint from spreading to other drawables loaded from the same resource.
		Drawable tinted = DrawableCompat.wrap(drawable.mutate());
		DrawableCompat.setTint(tinted, value.data);
		// Without bounds, a drawable given to setCompoundDrawables draws at zero size.
		tinted.setBounds(0, 0, tinted.getIntrinsicWidth(), tinted.getIntrinsicHeight());
		return tinted;
	}

	public static View inflate(int layout) {
		// With no root, the layout's own root layout parameters are dropped.
		return LayoutInflater.from(getContext()).inflate(layout, null);
	}

	/** The object that json holds, or null where it holds none */
	public static <T> T fromJson(String json, Class<T> type) {
		try {
			return new Gson().fromJson(json, type);
		} catch (JsonParseException e) {
			LogUtil.log("fromJson: " + e);
			return null;
		}
	}

	public static String getKey() {
		return Constants.KEY;
	}

	public static String getLoginKey() {
		return Constants.LOGIN_KEY;
	}
}
