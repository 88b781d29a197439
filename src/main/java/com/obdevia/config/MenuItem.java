/*
 * Plain holder for a menu entry's text, a count and a triangle flag.
 */
package com.obdevia.config;

public class MenuItem {
	public boolean triangle=false;
	public String content="MenuItem";
	public int num=1;
	
}
