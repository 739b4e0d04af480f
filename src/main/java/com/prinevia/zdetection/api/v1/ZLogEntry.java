/*
 * Holds one log record (a level, a timestamp and a body text) and renders the timestamp through
 * the supplied Android Context's date and time formats. Instances come only from create, which
 * passes its arguments straight to the private constructor.
 */
package com.prinevia.zdetection.api.v1;

import android.content.Context;
import android.text.format.DateFormat;

import com.prinevia.zdetection.api.v1.enums.ZLogLevel;

import java.util.Date;

public class ZLogEntry {
	private Context context;
	private java.util.Date date;
	private ZLogLevel logLevel;
	private String body;
	public static ZLogEntry create(Context c, ZLogLevel logLevel, Date date, String body) {
		return new ZLogEntry(c, logLevel, date, body);
	}

	private ZLogEntry(Context context, ZLogLevel logLevel, java.util.Date date, String body) {
		this.context = context;
		this.logLevel = logLevel;
		this.date = date;
		this.body = body;
	}

	public String getBody() {
		return body;
	}
	/**
	 * Formats on every call, so the text follows the device's current locale and date settings
	 * rather than those at creation.
	 */
	public String getDate() {
		return DateFormat.getLongDateFormat(context).format(date);
	}
	public ZLogLevel getLevel() {
		return logLevel;
	}
	public java.util.Date getRawDate() {
		return date;
	}
	public String getTime() {
		return DateFormat.getTimeFormat(context).format(date);
	}
	@Override
	public String toString() {
		// Keeps only the first letter of the enum name, so a level named WARN yields "<date> -
		// <time> - W: body"; a null level throws here.
		return getDate() + " - " + getTime() + " - " + getLevel().name().substring(0, 1) + ": " + getBody();
	}
}
