package com.ixsara.util.loader;

/** Answer of one NetLoader request: data is the body as UTF-8 text, null or "" when the request failed. */
public interface TextBaseParser {
	void parsetTextData(String url, String data, String tag, boolean isNetdata);
}
