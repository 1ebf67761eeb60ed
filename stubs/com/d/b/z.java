package com.d.b;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;

/**
 * Stand-in for the obfuscated form builder that the app was built with: it hands on to
 * OkHttp's FormEncodingBuilder. a(name, value) adds a field, a() gives the body.
 */
public class z {
	private final FormEncodingBuilder builder = new FormEncodingBuilder();

	public z a(String name, String value) {
		builder.add(name, value);
		return this;
	}

	public RequestBody a() {
		return builder.build();
	}
}
