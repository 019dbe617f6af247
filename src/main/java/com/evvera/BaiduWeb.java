/*
 * Turns the parsed syntax into a search-engine URL and processes the fetched page. run decides
 * whether to search, then calls setQuery, setContents, calculator and the parse steps in a fixed
 * order, and finally notifies mainThread. calculator pulls one value out of the page with a
 * configured pattern and stores it in the `calculator` table under the search key.
 */
package com.evvera;

import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaiduWeb extends Web implements Runnable {

	public BaiduWeb(Object mainThread, EvveraSearchSyntax searchSyntax) {
		super(mainThread, searchSyntax);
	}

	public void setQuery() {
		String formated = "";
		int i;
		// Terms are joined in the engine's query syntax, e.g. all [a], exact [b c], any [p, q] and
		// unwanted [r] give a "b c" (p|q) -(r).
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
		// Only the last entry of each operator list is used, appended as operator:value.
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
		// Trims the trailing space and turns any whitespace run, even inside a quoted phrase, into
		// one space.
		formated = formated.trim().replaceAll("[\\s]+", " ");
		try {
			// Server and charset come from this searcher's config, pn carries the result offset
			// and rn the page size. If the charset is unknown, the encoding exception is swallowed
			// and queryString keeps its previous value.
			this.queryString = new StringBuilder()
					.append("http://")
					.append(confs.get(this.searcherName).conf
							.getProperty("server"))
					.append("/s?lm=0&ie=gb2312&ct=0&ver=0&cl=3&wd=")
					.append(URLEncoder.encode(formated,
							confs.get(this.searcherName).conf
									.getProperty("charset"))).append("&pn=")
					.append(getNextPageOffset()).append("&rn=")
					.append(confs.get(this.searcherName).pageSize)
					.toString();
		} catch (Exception e) {
		}
	}

	/**
	 * Only the first match is stored, as capture group 1, which the configured pattern must
	 * define. REPLACE overwrites any earlier value for the same key.
	 */
	public void calculator() {
		int mode = Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL;
		Pattern pattern = Pattern.compile(
				confs.get(this.searcherName).conf
						.getProperty("calculator"), mode);
		Matcher matcher = pattern.matcher(this.contents);
		Connection conn = null;
		PreparedStatement ptmt = null;
		// Errors are printed, and the finally block returns the connection to the pool either way.
		try {
			conn = Search.pool.getConnection();
			if (matcher.find()) {
				ptmt = conn
						.prepareStatement("REPLACE INTO `calculator` VALUES (?,?)");
				ptmt.setString(1, this.searchSyntax.key);
				ptmt.setString(2, matcher.group(1));
				ptmt.executeUpdate();
			}
			if (ptmt != null) {
				ptmt.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			try {
				ptmt.close();
			} catch (Exception e) {} // null when nothing matched
			Search.pool.release(conn);
		}
	}

	/**
	 * Prints the fetched page and every match of the configured regxp pattern to standard output,
	 * storing nothing.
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
		// A query made only of related or link operators, with no term lists, turns this engine
		// off.
		if ((this.searchSyntax.all.size() == 0)
				&& (this.searchSyntax.exact.size() == 0)
				&& (this.searchSyntax.any.size() == 0)
				&& (this.searchSyntax.unwanted.size() == 0)
				&& ((this.searchSyntax.related.size() > 0) || (this.searchSyntax.link
						.size() > 0)) && (this.doSearch)) {
			this.doSearch = false;
		}
		if (this.doSearch) {
			// An engine that is already complete does not search again, and a turned-off engine is
			// marked complete.
			this.doSearch = (!isComplete());
		} else {
			setComplete();
		}
		if (this.doSearch) {
			setQuery();
			setContents();
			calculator();
			parseTotal();
			parseHint();
			parseResult();
			parseSimilar();
		}
		try {
			// mainThread is notified whether or not a search ran.
			synchronized (this.mainThread) {
				this.mainThread.notify();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
