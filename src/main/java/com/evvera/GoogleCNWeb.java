/*
 * Builds a search-engine URL from the parsed syntax and runs the fetch-and-parse steps for it.
 * setQuery produces the same term string as BaiduWeb but puts num before start. run has no
 * calculator step and turns the engine off only for related-only queries. mainThread is notified
 * at the end of every run.
 */
package com.evvera;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GoogleCNWeb extends Web implements Runnable {

	public GoogleCNWeb(Object mainThread, EvveraSearchSyntax searchSyntax) {
		super(mainThread, searchSyntax);
	}

	public void setQuery() {
		String formated = "";
		int i;
		// all terms are space-separated, exact ones quoted, any ones grouped as (a|b) and unwanted
		// ones as -(a|b).
		for (i = 0; i < this.searchSyntax.all.size(); i++) {
			formated = new StringBuilder().append(formated)
					.append(this.searchSyntax.all.get(i))
					.append(" ").toString();
		}
		for (i = 0; i < this.searchSyntax.exact.size(); i++) {
			formated = new StringBuilder().append(formated).append("\"")
					.append(this.searchSyntax.exact.get(i))
					.append("\" ").toString();
		}
		if (this.searchSyntax.any.size() > 0) {
			formated = new StringBuilder().append(formated).append("(")
					.append(this.searchSyntax.any.get(0)).toString();
			for (i = 1; i < this.searchSyntax.any.size(); i++) {
				formated = new StringBuilder().append(formated).append("|")
						.append(this.searchSyntax.any.get(i))
						.toString();
			}
			formated = new StringBuilder().append(formated).append(") ")
					.toString();
		}
		if (this.searchSyntax.unwanted.size() > 0) {
			formated = new StringBuilder().append(formated).append("-(")
					.append(this.searchSyntax.unwanted.get(0))
					.toString();
			for (i = 1; i < this.searchSyntax.unwanted.size(); i++) {
				formated = new StringBuilder().append(formated).append("|")
						.append(this.searchSyntax.unwanted.get(i))
						.toString();
			}
			formated = new StringBuilder().append(formated).append(") ")
					.toString();
		}
		// Each operator contributes only its last entry, e.g. insite [x, y] yields site:y.
		if ((i = this.searchSyntax.insite.size()) > 0) {
			formated = new StringBuilder().append(formated).append("site:")
					.append(this.searchSyntax.insite.get(i - 1))
					.append(" ").toString();
		}
		if ((i = this.searchSyntax.filetype.size()) > 0) {
			formated = new StringBuilder().append(formated).append("filetype:")
					.append(this.searchSyntax.filetype.get(i - 1))
					.append(" ").toString();
		}
		if ((i = this.searchSyntax.intitle.size()) > 0) {
			formated = new StringBuilder().append(formated).append("intitle:")
					.append(this.searchSyntax.intitle.get(i - 1))
					.append(" ").toString();
		}
		if ((i = this.searchSyntax.inurl.size()) > 0) {
			formated = new StringBuilder().append(formated).append("inurl:")
					.append(this.searchSyntax.inurl.get(i - 1))
					.append(" ").toString();
		}
		if ((i = this.searchSyntax.related.size()) > 0) {
			formated = new StringBuilder().append(formated).append("related:")
					.append(this.searchSyntax.related.get(i - 1))
					.append(" ").toString();
		}
		if ((i = this.searchSyntax.link.size()) > 0) {
			formated = new StringBuilder().append(formated).append("link:")
					.append(this.searchSyntax.link.get(i - 1))
					.append(" ").toString();
		}
		// Collapsing whitespace also squeezes runs of spaces inside quoted phrases.
		formated = formated.trim().replaceAll("[\\s]+", " ");
		try {
			// num is the page size and start is the result offset from getNextPageOffset. An
			// unsupported charset throws during encoding, which is ignored, so queryString stays
			// unchanged.
			this.queryString = new StringBuilder()
					.append("http://")
					.append(confs.get(this.searcherName).conf
							.getProperty("server"))
					.append("/search?hl=zh-CN&newwindow=1&sa=N&q=")
					.append(URLEncoder.encode(
							formated,
							confs.get(this.searcherName).conf
									.getProperty("charset")))
					.append("&num=")
					.append(confs.get(this.searcherName).pageSize)
					.append("&start=").append(getNextPageOffset()).toString();
		} catch (Exception e) {
		}
	}

	/**
	 * Only prints the page and each regxp match to standard output.
	 */
	public void printResult() {
		int mode = Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL;
		System.out.println(this.contents);
		Pattern pattern = null;
		Matcher matcher = null;
		pattern = Pattern.compile(confs.get(this.searcherName).conf
				.getProperty("regxp"), mode);
		matcher = pattern.matcher(this.contents);
		System.out.println("Match start");
		while (matcher.find()) {
			System.out.println(matcher.group());
		}
		System.out.println("Match end");
	}

	public void run() {
		// Unlike BaiduWeb, only a related-only query with no term lists turns this engine off. A
		// link operator alone does not.
		if ((this.searchSyntax.all.size() == 0)
				&& (this.searchSyntax.exact.size() == 0)
				&& (this.searchSyntax.any.size() == 0)
				&& (this.searchSyntax.unwanted.size() == 0)
				&& (this.searchSyntax.related.size() > 0)
				&& (this.doSearch)) {
			this.doSearch = false;
		}
		if (this.doSearch) {
			// An engine that is already complete stays idle, and a turned-off one is marked
			// complete.
			this.doSearch = (!isComplete());
		} else {
			setComplete();
		}
		if (this.doSearch) {
			setQuery();
			setContents();
			parseTotal();
			parseHint();
			parseResult();
			parseSimilar();
		}
		try {
			// Notification happens even when no search ran.
			synchronized (this.mainThread) {
				this.mainThread.notify();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
