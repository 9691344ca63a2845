package com.velriria.letwee.vo;

import java.io.Serializable;

/**
 * One piece of proof a task asks for: type "0" a picture, "1" a text. content is what the server
 * holds (a picture's URL, or before upload a local file path); str is the text being typed.
 */
public class CheckItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String type;
	private String title;
	private String content;
	private String str;
	private boolean required;
	/**
	 * The view showing this item. Transient: a View can't be serialized with the Task.
	 */
	private transient Object obj;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getStr() {
		return str;
	}

	public void setStr(String str) {
		this.str = str;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public Object getObj() {
		return obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}
}
