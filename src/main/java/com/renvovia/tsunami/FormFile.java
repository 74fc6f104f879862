/*
 * Holds the four values SocketHttpRequester.post reads to write one file part: filename, source
 * file, form field name and content type.
 */
package com.renvovia.tsunami;

import java.io.File;

/**
 * One file part of a multipart/form-data upload.
 */
public class FormFile {
	final String filename;
	final File file;
	final String parameterName;
	final String contentType;

	public FormFile(String filename, File file, String parameterName, String contentType) {
		this.filename = filename;
		this.file = file;
		this.parameterName = parameterName;
		this.contentType = contentType;
	}
}
