package cn.com.drabevia.ab.a5.runtime.abpm.client;

import java.util.HashMap;

/** One Form entry of a process service response, kept as the fields the response carries. */
public class FormInfo extends HashMap<String, Object> {

	private static final long serialVersionUID = 1L;
}
