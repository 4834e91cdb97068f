package com.belrevan.sw.ui;

import android.util.Log;

public final class L
{
	/**
	 * Private so the class is used only through its static methods.
	 */
	private L()
	{
	}
	
	/**
	 * The throwable-only forms pass a null message, so the text is just the method prefix and the
	 * stack trace comes from tr.
	 */
	public static void v(Throwable tr)
	{
		log(android.util.Log.VERBOSE, tr, null);
	}
	
	public static void v(Object msg, Object ... args)
	{
		log(android.util.Log.VERBOSE, null, msg, args);
	}
	
	public static void v(Throwable tr, Object msg, Object ... args)
	{
		log(android.util.Log.VERBOSE, tr, msg, args);
	}
	
	public static void d(Throwable tr)
	{
		log(android.util.Log.DEBUG, tr, null);
	}
	
	public static void d(Object msg, Object ... args)
	{
		log(android.util.Log.DEBUG, null, msg, args);
	}
	
	public static void d(Throwable tr, Object msg, Object ... args)
	{
		log(android.util.Log.DEBUG, tr, msg, args);
	}
	
	public static void i(Throwable tr)
	{
		log(android.util.Log.INFO, tr, null);
	}
	
	public static void i(Object msg, Object ... args)
	{
		log(android.util.Log.INFO, null, msg, args);
	}
	
	public static void i(Throwable tr, Object msg, Object ... args)
	{
		log(android.util.Log.INFO, tr, msg, args);
	}
	
	public static void w(Throwable tr)
	{
		log(android.util.Log.WARN, tr, null);
	}
	
	public static void w(Object msg, Object ... args)
	{
		log(android.util.Log.WARN, null, msg, args);
	}
	
	public static void w(Throwable tr, Object msg, Object ... args)
	{
		log(android.util.Log.WARN, tr, msg, args);
	}
	
	public static void e(Throwable tr)
	{
		log(android.util.Log.ERROR, tr, null);
	}
	
	public static void e(Object msg, Object ... args)
	{
		log(android.util.Log.ERROR, null, msg, args);
	}
	
	public static void e(Throwable tr, Object msg, Object ... args)
	{
		log(android.util.Log.ERROR, tr, msg, args);
	}
	
	private static void log(int pType, Throwable tr, Object msg, Object ... args)
	{
		// The real caller is the first frame after L's own ones; the VM's frames before them
		// (getThreadStackTrace, getStackTrace) differ between runtimes.
		final StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		int index = 0;
		while (!stack[index].getClassName().equals(L.class.getName())) index++;
		while (stack[index].getClassName().equals(L.class.getName())) index++;
		final StackTraceElement caller = stack[index];
		
		final String callerClass = caller.getClassName();
		// Everything after the last dot is kept, so a nested class stays as "Outer$Inner"; a name
		// with no dot gives lastIndexOf -1, which keeps the whole name.
		final String tag = callerClass.substring(callerClass.lastIndexOf(".") + 1);
		final int callerLineNum = caller.getLineNumber();
		final String callerMethod = caller.getMethodName();
		final String logTag = "[" + Thread.currentThread().getId() +"]" + tag + "<" + callerLineNum + ">";
		final StringBuilder content = new StringBuilder();
		content.append(callerMethod);
		content.append("(): ");
		
		if (null != msg)
		{
			// If args are given but msg is not a String, the cast fails, and the
			// ClassCastException reaches the same catch as a format error.
			try
			{
				// With no args, msg is logged as it is; with args it goes through String.format, and
				// a bad format makes the catch log the raw text with a prefix.
				content.append(null == args || 0 == args.length ? msg.toString() : String.format((String)msg, args));
			}
			catch (Exception e)
			{
				content.append("日志格式化异常：");
				content.append(msg.toString());
				e.printStackTrace();
			}
		}
		
		// Only the five levels used by the public methods have cases; any other value would log
		// nothing.
		switch (pType)
		{
			case Log.VERBOSE:
				if (null != tr)
					Log.v(logTag, content.toString(), tr);
				else
					Log.v(logTag, content.toString());
				break;
				
			case Log.DEBUG:
				if (null != tr)
					Log.d(logTag, content.toString(), tr);
				else
					Log.d(logTag, content.toString());
				break;
			case Log.INFO:
				if (null != tr)
					Log.i(logTag, content.toString(), tr);
				else
					Log.i(logTag, content.toString());
				break;
			case Log.WARN:
				if (null != tr)
					Log.w(logTag, content.toString(), tr);
				else
					Log.w(logTag, content.toString());
				break;
			case Log.ERROR:
				if (null != tr)
					Log.e(logTag, content.toString(), tr);
				else
					Log.e(logTag, content.toString());
				break;
		}
	}
}
