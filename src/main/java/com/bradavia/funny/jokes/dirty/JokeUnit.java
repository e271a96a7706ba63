/*
 * Plain holder for one joke row: id, HTML text, favourite flag and favourite time.
 */
package com.bradavia.funny.jokes.dirty;

public class JokeUnit {
	public int id;
	public String joke;
	public int favorite;
	public long favorTime;
}
