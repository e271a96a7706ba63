/*
 * Holds one listed app's name, package name, icon path and installed flag, where 1 means installed
 * and 0 means not.
 */
package com.bradavia.funny.jokes.dirty;

public class AppUnit {
	public String appName;          //应用名字
	public String appPKGName;       //应用包名
	public String appIconURL;       //应用图标URL
	public int installed = 0;       //是否安装过本应用
}
