/*
 * Plain data holder pairing a login name with a contribution count.
 */
package com.belrevan.sw.model;

public class Contributor {

	public String login;

	public int contributions;

}
