/*
 * Integration tests that run WebSearch and its engines against the local evvera_www MySQL database
 * and check the rows left in keyword, built, result, hint, similar and calculator. query runs one
 * prepared statement on a connection from Search.pool, returns the first column of any result set
 * and always releases the connection. clean deletes every row under a query's md5 key, so each
 * test starts with empty rows for that key. The last test opens MAX real connections on a separate
 * pool.
 */
package com.evvera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

public class WebSearchTest {

	static List<String> query(String sql, String... values) throws Exception {
		Connection conn = Search.pool.getConnection();
		try (PreparedStatement ptmt = conn.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				ptmt.setString(i + 1, values[i]);
			}
			List<String> rows = new ArrayList<String>();
			// execute returns false for DELETE, INSERT and REPLACE, so those calls return an empty
			// list.
			if (ptmt.execute()) {
				ResultSet res = ptmt.getResultSet();
				while (res.next()) {
					rows.add(res.getString(1));
				}
			}
			return rows;
		} finally {
			// Releasing in finally returns the connection even when the statement fails; otherwise
			// each failure would use up one of the MAX connections the pool may open.
			Search.pool.release(conn);
		}
	}

	static int openStatements() throws Exception {
		// Holding the pool's lock blocks its synchronized getConnection and release while free is
		// walked, and the driver's connection class counts the statements still open on each idle
		// connection.
		synchronized (Search.pool) {
			int count = 0;
			for (Connection conn : Search.pool.free) {
				count += ((com.mysql.jdbc.Connection) conn).getActiveStatementCount();
			}
			return count;
		}
	}

	static String clean(String p) throws Exception {
		String key = Search.md5(p);
		// Clearing every table under the key means later counts only see rows written by this run.
		for (String table : new String[] { "keyword", "built", "result", "hint", "similar", "calculator" }) {
			query("DELETE FROM `" + table + "` WHERE `key`=?", key);
		}
		return key;
	}

	static String search(String p) {
		Properties parms = new Properties();
		parms.put("p", p);
		return new WebSearch(parms).search();
	}

	@Test(timeout = 60000)
	public void searchMergesTheEnginesUntilTwentyResults() throws Exception {
		// A fresh pool makes opened and free count only this test's connections for the leak check
		// at the end.
		Search.pool = new ConnectionPool();
		String key = clean("test");
		// The two seeded web rows give EvveraWeb local pages for test; the five values fill the
		// columns of web in table order.
		query("REPLACE INTO `web` VALUES (?,?,?,?,?)", "http://www.example.org/java/testing.html", "Testing the java", ",test,java,", "", "java test");
		query("REPLACE INTO `web` VALUES (?,?,?,?,?)", "http://intranet.example.com/test-guide.html", "Test guide", ",test,guide,", "", "our guide");
		assertEquals("OK", search("test"));
		assertEquals("[test]", query("SELECT `p` FROM `keyword` WHERE `key`=?", key).toString());
		// The result count is checked only from below, at 20.
		assertTrue(Integer.parseInt(query("SELECT COUNT(*) FROM `result` WHERE `key`=?", key).get(0)) >= 20);
		// each engine found all 23 pages and went on to its second page (Sogou counts pages from 1)
		assertEquals(7, query("SELECT `from` FROM `built` WHERE `key`=? AND `total`=23 AND `offset`>=2", key).size());
		// A page found by several engines keeps a single result row whose from names each engine
		// with its rank, and its weight stays under 10.
		String from = query("SELECT `from` FROM `result` WHERE `key`=? AND `url`=?", key, "http://docs.example.com/unit-test-plan.doc").get(0);
		assertTrue(from, from.contains("BaiduWeb:1") && from.contains("SogouWeb:1") && from.contains("LiveCNWeb:1"));
		assertTrue(Integer.parseInt(query("SELECT `weight` FROM `result` WHERE `key`=? AND `url`=?", key, "http://docs.example.com/unit-test-plan.doc").get(0)) < 10);
		assertTrue(query("SELECT `from` FROM `result` WHERE `key`=? AND `url`=?", key, "http://www.example.org/java/testing.html").get(0).contains("EvveraWeb:"));
		// The intranet page is only in the local web table, so its from names EvveraWeb alone,
		// with a rank of 1 or 2.
		assertTrue(query("SELECT `from` FROM `result` WHERE `key`=? AND `url`=?", key, "http://intranet.example.com/test-guide.html").get(0).matches("EvveraWeb:[12]"));
		assertTrue(query("SELECT `p` FROM `similar` WHERE `key`=?", key).contains("plan"));
		// Connections may still be coming back after search has answered, so the test waits until
		// every opened connection is in free before counting open statements; the 60 second
		// timeout bounds this wait.
		while (Search.pool.free.size() < Search.pool.opened) {
			Thread.sleep(10);
		}
		assertEquals(0, openStatements());
	}

	@Test
	public void arithmeticQueryStoresItsValueAndCompletes() throws Exception {
		// 2^10 is computed as a power, so the stored value is 1024.
		String key = clean("2^10");
		assertEquals("OK", search("2^10"));
		assertEquals("[1024]", query("SELECT `value` FROM `calculator` WHERE `key`=?", key).toString());
		assertEquals("[1]", query("SELECT `complete` FROM `keyword` WHERE `key`=?", key).toString());
	}

	@Test
	public void misspelledWordStoresAHint() throws Exception {
		String key = clean("tset");
		assertEquals("OK", search("tset"));
		// DISTINCT makes several hint rows with the same suggestion count once.
		assertEquals("[test]", query("SELECT DISTINCT `p` FROM `hint` WHERE `key`=?", key).toString());
	}

	@Test(timeout = 60000)
	public void runKeepsBuildingAStoredKeyWhileOthersBuild() throws Exception {
		String key = clean("filetype:doc plan");
		String busy = clean("busy elsewhere");
		String other = clean("plan");
		// key is stored unbuilt with time 0, busy is stored as already building, and other was
		// only cleared, so its build starts from nothing.
		query("INSERT INTO `keyword` (`key`,`time`,`p`) VALUES (?,0,?)", key, "filetype:doc plan");
		query("INSERT INTO `keyword` (`key`,`time`,`p`,`builting`) VALUES (?,0,?,1)", busy, "busy elsewhere");
		Properties parms = new Properties();
		parms.put("key", key);
		try {
			// run on a stored key without num must throw, and the test fails if it returns.
			new WebSearch(parms).run();
			throw new AssertionError("a build without num went through");
		} catch (RuntimeException expected) {
		}
		Thread builder = new Thread(() -> search("plan"));
		builder.start();
		// The test waits until the background search of plan has set its builting flag, so that
		// build and the run of key overlap.
		while (!query("SELECT `builting` FROM `keyword` WHERE `key`=?", other).contains("1")) {
			Thread.sleep(10);
		}
		parms.put("num", "5");
		new WebSearch(parms).run();
		builder.join();
		// key must end with 8 .doc results and be complete, while busy still has builting 1, since
		// running another key leaves that flag alone.
		assertEquals("[8]", query("SELECT COUNT(*) FROM `result` WHERE `key`=? AND `url` LIKE '%.doc'", key).toString());
		assertEquals("[1]", query("SELECT `complete` FROM `keyword` WHERE `key`=?", key).toString());
		assertEquals("[1]", query("SELECT `builting` FROM `keyword` WHERE `key`=?", busy).toString());
	}

	@Test
	public void parseTotalAndPagingRules() throws Exception {
		EvveraSearchSyntax syntax = new EvveraSearchSyntax();
		syntax.key = clean("parse total rules");
		BaiduWeb web = new BaiduWeb(this, syntax);
		// getNextPageOffset steps by 10 on each call, starting from 0.
		assertEquals(0, web.getNextPageOffset());
		assertEquals(10, web.getNextPageOffset());
		// 亿 multiplies by 100000000 and 万 by 10000, with commas dropped: 1亿2,345万 is 1*100000000 +
		// 2345*10000 = 123450000, and 5万 is 50000. Each parseTotal overwrites the stored total, so
		// the query after it shows only the latest value.
		String[][] totals = { { "约1亿2,345万", "123450000" }, { "约1,234", "1234" }, { "5万", "50000" } };
		for (String[] total : totals) {
			web.contents = "找到相关结果" + total[0] + "个";
			web.parseTotal();
			assertEquals("[" + total[1] + "]", query("SELECT `total` FROM `built` WHERE `key`=?", syntax.key).toString());
		}
	}

	@Test
	public void evveraWebEscapesTermsAndDropsUnwantedRows() throws Exception {
		EvveraSearchSyntax syntax = new EvveraSearchSyntax();
		syntax.key = clean("o'neil -spam");
		syntax.all.add("o'neil");
		syntax.unwanted.add("spam");
		// The apostrophe in o'neil reaches the LIKE query only through escapeSql, and the second
		// row also holds spam, so the unwanted term must drop it.
		query("REPLACE INTO `web` VALUES (?,?,?,?,?)", "http://oneil.example.com/", "O'Neil", ",o'neil,", "", "about o'neil");
		query("REPLACE INTO `web` VALUES (?,?,?,?,?)", "http://spam.example.com/", "O'Neil spam", ",o'neil,spam,", "", "spam");
		EvveraWeb web = new EvveraWeb(this, syntax);
		web.setQuery();
		web.search();
		assertEquals("[http://oneil.example.com/]", query("SELECT `url` FROM `result` WHERE `key`=?", syntax.key).toString());
		// a page with rows leaves the engine open, and the empty page at offset 20 completes it
		assertEquals("[0]", query("SELECT `complete` FROM `built` WHERE `key`=?", syntax.key).toString());
		// Each later page repeats the same order as the first, setQuery before search.
		for (int page = 2; page <= 3; page++) {
			web.setQuery();
			web.search();
		}
		assertEquals("[1]", query("SELECT `complete` FROM `built` WHERE `key`=?", syntax.key).toString());
	}

	@Test
	public void poolRefusesPastItsMaximumAndReusesReleasedConnections() throws Exception {
		ConnectionPool pool = new ConnectionPool();
		List<Connection> held = new ArrayList<Connection>();
		for (int i = 0; i < ConnectionPool.MAX; i++) {
			held.add(pool.getConnection());
		}
		// With MAX connections opened and none released, the next request throws
		// ConnectionPoolException instead of opening another.
		try {
			pool.getConnection();
			throw new AssertionError("no exception");
		} catch (ConnectionPoolException expected) {
		}
		// release ignores null and puts a connection at the front of free, so the next
		// getConnection hands back the one just released.
		pool.release(null);
		pool.release(held.get(0));
		assertEquals(held.get(0), pool.getConnection());
		// The held connections are closed directly, because this pool is not Search.pool and has
		// no close of its own.
		for (Connection conn : held) {
			conn.close();
		}
	}
}
