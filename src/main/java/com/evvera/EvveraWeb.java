/*
 * Searches a local `web` table and merges the hits into the `result` table. run decides whether
 * this engine takes part. setQuery then builds a SQL string from the parsed syntax, and search
 * runs it twice: first as a count for setTotal, then for the rows. Each row is keyed by the search
 * key and the MD5 of its URL. A new URL gets a fresh result row, while a URL already stored by
 * another engine has this engine's rank, weight and missing fields merged in. All row work locks
 * mainThread, which run notifies when done.
 */
package com.evvera;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DateFormat;
import java.util.Date;

public class EvveraWeb extends Web implements Runnable {

	public EvveraWeb(Object mainThread, EvveraSearchSyntax searchSyntax) {
		super(mainThread, searchSyntax);
	}

	public void setQuery() {
		// WHERE 1 lets every unwanted term attach with AND, and the later ( 0 group lets every
		// wanted term attach with OR. With no wanted terms the group stays ( 0 ) and no row
		// matches.
		this.queryString = "SELECT * FROM `web` WHERE 1 ";
		if (searchSyntax.unwanted.size() > 0) {
			for (int i = 0; i < searchSyntax.unwanted.size(); i++) {
				// A term rejects a row only when it sits between two commas in `keywords`, e.g.
				// foo rejects ,bar,foo,baz, but not foo,bar.
				this.queryString = new StringBuilder()
						.append(this.queryString).append(" AND `keywords` NOT LIKE '%,")
						.append(Search.escapeSql(searchSyntax.unwanted.get(i)))
						.append(",%' ").toString();
			}
		}
		this.queryString = new StringBuilder().append(this.queryString)
				.append(" AND ( 0 ").toString();
		if (searchSyntax.all.size() > 0) {
			for (int i = 0; i < searchSyntax.all.size(); i++) {
				this.queryString = new StringBuilder().append(this.queryString)
						.append(" OR `keywords` LIKE '%,")
						.append(Search.escapeSql(searchSyntax.all.get(i)))
						.append(",%' ").toString();
			}
		}
		if (searchSyntax.exact.size() > 0) {
			for (int i = 0; i < searchSyntax.exact.size(); i++) {
				this.queryString = new StringBuilder().append(this.queryString)
						.append(" OR `keywords` LIKE '%,")
						.append(Search.escapeSql(searchSyntax.exact.get(i)))
						.append(",%' ").toString();
			}
		}
		if (searchSyntax.any.size() > 0) {
			for (int i = 0; i < searchSyntax.any.size(); i++) {
				this.queryString = new StringBuilder().append(this.queryString)
						.append(" OR `keywords` LIKE '%,")
						.append(Search.escapeSql(searchSyntax.any.get(i)))
						.append(",%' ").toString();
			}
		}
		int i;
		// Only the last insite, inurl and intitle entry is used, matched as a substring of `url`
		// or `title`.
		if ((i = searchSyntax.insite.size()) > 0) {
			this.queryString = new StringBuilder().append(this.queryString)
					.append(" OR `url` LIKE '%")
					.append(Search.escapeSql(searchSyntax.insite.get(i - 1)))
					.append("%' ").toString();
		}
		if ((i = searchSyntax.inurl.size()) > 0) {
			this.queryString = new StringBuilder().append(this.queryString)
					.append(" OR `url` LIKE '%")
					.append(Search.escapeSql(searchSyntax.inurl.get(i - 1)))
					.append("%' ").toString();
		}
		if ((i = searchSyntax.intitle.size()) > 0) {
			this.queryString = new StringBuilder().append(this.queryString)
					.append(" OR `title` LIKE '%")
					.append(Search.escapeSql(searchSyntax.intitle.get(i - 1)))
					.append("%' ").toString();
		}
		this.queryString = new StringBuilder().append(this.queryString)
				.append(" ) ").toString();
		// The page window comes from getNextPageOffset and the configured pageSize, e.g. offset 20
		// and size 10 give LIMIT 20,10.
		this.queryString = new StringBuilder().append(this.queryString)
				.append(" LIMIT ").append(getNextPageOffset()).append(",")
				.append(confs.get(this.searcherName).pageSize)
				.toString();
	}

	public void search() {
		Connection conn = null;
		PreparedStatement ptmt = null;
		PreparedStatement ptmt1 = null;
		ResultSet res = null;
		ResultSet res1 = null;
		int index = 0;
		int recordWeight = 0;
		// Rank before this page's first row, e.g. currentOffset 20, defaultOffset 0, pageSize 10
		// and step 10 give 20*(10/10)=20. The division is integer, so a step larger than pageSize
		// makes this 0.
		int indexBase = (this.currentOffset - confs
				.get(this.searcherName).defaultOffset)
				* (confs.get(this.searcherName).pageSize / confs
						.get(this.searcherName).defaultOffsetStep);
		try {
			conn = Search.pool.getConnection();
			// Uses the same WHERE and LIMIT with COUNT(*) in place of the columns. The total is
			// set only when this query returns a row.
			ptmt = conn.prepareStatement(this.queryString.replace(
					"SELECT * FROM", "SELECT COUNT(*) FROM"));
			res = ptmt.executeQuery();
			if (res.next()) {
				setTotal(res.getInt(1));
			}
			ptmt.close();
			ptmt = conn.prepareStatement(this.queryString);
			res = ptmt.executeQuery();
			int matchs = 0;
			while (res.next()) {
				// Locking mainThread serializes this row's read-modify-write of `result` with
				// anything else synchronized on that object.
				synchronized (this.mainThread) {
					matchs++;
					index++;
					String from = new StringBuilder()
							.append(this.searcherName).append(":")
							.append(indexBase + index).toString();
					// Weight grows with rank, e.g. indexBase 0, engineCount 3 and weight 2 give
					// (0*3+2)*10=20 for the first row and (1*3+2)*10=50 for the second.
					recordWeight = ((indexBase + index - 1)
							* engineCount + confs
							.get(this.searcherName).weight) * 10;
					String url = res.getString(1);
					String md5 = Search.md5(url);
					String type = "HTML";
					String title = res.getString(2);
					String body = res.getString(5);
					if (body == null) {
						body = "";
					}
					String cache = url;
					String path = url.replace("http://", "");
					// Rounds the UTF-8 body size up to whole kilobytes: 1500 bytes becomes 2048
					// and shows as 2K, 1024 stays 1K, and an empty body is 0K.
					int websize = body.getBytes("UTF-8").length;
					if (websize % 1024 > 0) {
						websize = websize / 1024 * 1024 + 1024;
					}
					String size = new StringBuilder()
							.append(websize / 1024).append("K").toString();
					String date = DateFormat.getDateInstance(DateFormat.MEDIUM).format(
							new Date());
					String lang = "";
					String site = "";
					int similar = 0;
					ptmt1 = conn
							.prepareStatement("SELECT `from`,`weight`,`title`,`body`,`cache`,`path`,`size`,`date`,`lang`,`site`,`similar` FROM `result` WHERE `key`=? AND `md5`=?");
					ptmt1.setString(1, this.searchSyntax.key);
					ptmt1.setString(2, md5);
					res1 = ptmt1.executeQuery();
					// No stored result exists for this key and URL yet, so the full row is written
					// and the loop moves to the next hit.
					if (!res1.next()) {
						ptmt1.close();
						ptmt1 = conn
								.prepareStatement("REPLACE INTO `result` VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
						ptmt1.setString(1, this.searchSyntax.key);
						ptmt1.setString(2, md5);
						ptmt1.setString(3, from);
						ptmt1.setInt(4, recordWeight);
						ptmt1.setString(5, type);
						ptmt1.setString(6, url);
						ptmt1.setString(7, title);
						ptmt1.setString(8, body);
						ptmt1.setString(9, cache);
						ptmt1.setString(10, path);
						ptmt1.setString(11, size);
						ptmt1.setString(12, date);
						ptmt1.setString(13, lang);
						ptmt1.setString(14, site);
						ptmt1.setInt(15, similar);
						ptmt1.executeUpdate();
						ptmt1.close();
						continue;
					} else if (res1.getString(1).indexOf(this.searcherName) > -1) {
						// this engine already contributed to the stored result
						setComplete();
						// Leaving the loop here skips all remaining rows and goes to the
						// empty-page check below.
						break;
					}
					// A merged result keeps the smaller of the two weights and then drops by 11,
					// e.g. stored 50 and new 20 give 9.
					recordWeight = res1.getInt(2) > recordWeight ? recordWeight
							: res1.getInt(2);
					recordWeight -= 11;
					ptmt1 = conn
							.prepareStatement("UPDATE `result` SET `from`=CONCAT(`from`,?),`weight`=?,`title`=CONCAT(`title`,?),`body`=CONCAT(`body`,?),`cache`=CONCAT(`cache`,?),`path`=CONCAT(`path`,?),`size`=CONCAT(`size`,?),`date`=CONCAT(`date`,?),`lang`=CONCAT(`lang`,?),`site`=CONCAT(`site`,?),`similar`=? WHERE `key`=? AND `md5`=?");
					// `from` gains ,name:rank and `cache` gains ><url. Title, body, path, size,
					// date, lang and site only take this engine's value when the stored one is
					// empty.
					ptmt1.setString(1, new StringBuilder().append(",")
							.append(from).toString());
					ptmt1.setInt(2, recordWeight);
					if (res1.getString(3).equals("")) {
						ptmt1.setString(3, title);
					} else {
						ptmt1.setString(3, "");
					}
					if (res1.getString(4).equals("")) {
						ptmt1.setString(4, body);
					} else {
						ptmt1.setString(4, "");
					}
					ptmt1.setString(5, new StringBuilder().append("><")
							.append(cache).toString());
					if (res1.getString(6).equals("")) {
						ptmt1.setString(6, path);
					} else {
						ptmt1.setString(6, "");
					}
					if (res1.getString(7).equals("")) {
						ptmt1.setString(7, size);
					} else {
						ptmt1.setString(7, "");
					}
					if (res1.getString(8).equals("")) {
						ptmt1.setString(8, date);
					} else {
						ptmt1.setString(8, "");
					}
					if (res1.getString(9).equals("")) {
						ptmt1.setString(9, lang);
					} else {
						ptmt1.setString(9, "");
					}
					if (res1.getString(10).equals("")) {
						ptmt1.setString(10, site);
					} else {
						ptmt1.setString(10, "");
					}
					if (similar == 1) {
						ptmt1.setInt(11, similar);
					} else {
						ptmt1.setInt(11, res1.getInt(11));
					}
					ptmt1.setString(12, this.searchSyntax.key);
					ptmt1.setString(13, md5);
					ptmt1.executeUpdate();
					ptmt1.close();
					res1.getStatement().close(); // the SELECT read above
				}
			}
			// Past the first pages, a page with no rows ends the search. The finally block still
			// returns the connection.
			if ((indexBase > 10) && (matchs == 0)) {
				setComplete();
				return;
			} else {
				if (res != null) {
					res.close();
				}
				if (ptmt != null) {
					ptmt.close();
				}
				if (res1 != null) {
					res1.close();
				}
				if (ptmt1 != null) {
					ptmt1.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			setComplete(); // a failing query is not run again
		} finally {
			try {
				ptmt.close();
				ptmt1.close();
			} catch (Exception e) {} // null when not prepared
			Search.pool.release(conn);
		}
	}

	public void run() {
		// setQuery has no clause for related, link or filetype, so any query using them turns this
		// engine off.
		if (((this.searchSyntax.related.size() > 0)
				|| (this.searchSyntax.link.size() > 0) || (this.searchSyntax.filetype
					.size() > 0))
				&& (this.doSearch)) {
			this.doSearch = false;
		}
		if (this.doSearch) {
			// An engine already marked complete does not search again, and one that is turned off
			// is marked complete.
			this.doSearch = (!isComplete());
		} else {
			setComplete();
		}
		if (this.doSearch) {
			setQuery();
			search();
		}
		try {
			// mainThread is notified on every path, including when no search ran.
			synchronized (this.mainThread) {
				this.mainThread.notify();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
