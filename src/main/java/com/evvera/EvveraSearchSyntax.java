/*
 * Holds one parsed search query as public fields that the engine classes read: lists of plain,
 * exact, any-of, unwanted and operator terms, plus a few int counters. toString dumps most of them
 * as name:value lines.
 */
package com.evvera;

import java.util.ArrayList;

public class EvveraSearchSyntax {
	public String p = "";
	public String formated = "";
	public String key = "";
	/**
	 * Each list keeps its terms in insertion order. The query builders use every entry of the term
	 * lists but only the last entry of operator lists such as insite.
	 */
	public ArrayList<String> all = new ArrayList<String>();
	public ArrayList<String> exact = new ArrayList<String>();
	public ArrayList<String> any = new ArrayList<String>();
	public ArrayList<String> unwanted = new ArrayList<String>();
	public ArrayList<String> insite = new ArrayList<String>();
	public ArrayList<String> filetype = new ArrayList<String>();
	public ArrayList<String> intitle = new ArrayList<String>();
	public ArrayList<String> inurl = new ArrayList<String>();
	public ArrayList<String> related = new ArrayList<String>();
	public ArrayList<String> link = new ArrayList<String>();
	/**
	 * ps starts at 10 and rs at 0, and both appear in the toString output.
	 */
	public int ps = 10;
	public int rs = 0;
	public int id = 0;
	public int il = 0;
	public int ir = 0;

	/**
	 * key, id, il and ir are left out of this dump.
	 */
	public String toString() {
		return new StringBuilder().append("p:").append(this.p.toString())
				.append("\n").append("formated:")
				.append(this.formated.toString()).append("\n").append("all:")
				.append(this.all.toString()).append("\n").append("exact:")
				.append(this.exact.toString()).append("\n").append("any:")
				.append(this.any.toString()).append("\n").append("unwanted:")
				.append(this.unwanted.toString()).append("\n").append("insite:")
				.append(this.insite.toString()).append("\n")
				.append("filetype:").append(this.filetype.toString())
				.append("\n").append("intitle:")
				.append(this.intitle.toString()).append("\n")
				.append("inurl:").append(this.inurl.toString()).append("\n")
				.append("related:").append(this.related.toString())
				.append("\n").append("link:")
				.append(this.link.toString()).append("\n").append("rs:")
				.append(this.rs).append("\n").append("ps:").append(this.ps)
				.append("\n").toString();
	}
}
