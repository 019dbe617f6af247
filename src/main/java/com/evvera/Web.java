/*
 * Fetches one results page from a web search engine, rewrites it, and records what it finds in
 * shared SQL tables keyed by the search key. Each subclass is configured by its own simple class
 * name: the constructor reads that engine's settings and regex rewrite pairs from
 * conf/webEngine.xml once, into the static confs map. A caller must run getNextPageOffset and
 * setContents before the parse methods, because those set currentOffset and contents. The parse
 * methods then store the total, suggestions and result rows, and they mark the built and keyword
 * rows complete; their check-then-write steps are serialized by locking mainThread.
 */
package com.evvera;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class Web {
	/**
	 * Number of engine elements in the config file. It stays -1 until the first constructor call
	 * that loads a config, and is then used as the stride when interleaving result weights across
	 * engines.
	 */
	public static int engineCount = -1;
	/**
	 * Per-engine configuration, keyed by simple class name and shared by every instance of that
	 * class; an entry is loaded only once.
	 */
	public static HashMap<String,WebSearchConfig> confs = new HashMap<String,WebSearchConfig>();
	Object mainThread = null;
	EvveraSearchSyntax searchSyntax = null;
	boolean doSearch = true;
	/**
	 * URL or query text passed to Search.getHtml by setContents; nothing in this class assigns it.
	 */
	String queryString = "";
	String contents = "";
	String searcherName = null;
	/**
	 * Offset of the page currently being fetched, set by getNextPageOffset and read by parseResult
	 * to number records.
	 */
	int currentOffset = 0;

	public Web(Object mainThread,EvveraSearchSyntax searchSyntax) {
		this.mainThread = mainThread;
		this.searchSyntax = searchSyntax;
		this.searcherName = this.getClass().getSimpleName();
		// The config is built only on the first instance of each class name. If the XML load
		// fails, the entry still stays in the map with an empty Properties object, so later
		// instances do not retry.
		if (confs.get(searcherName) == null) {
			confs.put(searcherName,new WebSearchConfig());
			confs.get(searcherName).conf = new Properties();
			
			try {
				DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
				domFactory.setNamespaceAware(true);
				domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				domFactory.setExpandEntityReferences(false);
				DocumentBuilder builder = domFactory.newDocumentBuilder();
				Document doc = builder.parse(System.getProperty("user.dir") + "/conf/webEngine.xml");
		
				XPathFactory factory = XPathFactory.newInstance();
				XPath xpath = factory.newXPath();
				XPathExpression expression = null;
				NodeList nodes = null;
				
				// Property elements without a value attribute are plain settings: the name
				// attribute becomes the key and the text content becomes the value.
				expression = xpath.compile("/config/engine[@name='" + searcherName + "']/property[not(@value)]");
				nodes = (NodeList) expression.evaluate(doc, XPathConstants.NODESET);
			
				for (int i = 0; i < nodes.getLength(); i++) {
					confs.get(searcherName).conf.put(nodes.item(i).getAttributes().getNamedItem("name").getNodeValue(),nodes.item(i).getTextContent());
				}
				
				// Property elements with a value attribute become rewrite pairs: even slots hold
				// the element text, used as a regex, and odd slots hold the value attribute, used
				// as the replacement. Two such elements give an array of length 4.
				expression = xpath.compile("/config/engine[@name='" + searcherName + "']/property[@value]");
				nodes = (NodeList) expression.evaluate(doc, XPathConstants.NODESET);

				if (nodes.getLength() > 0) {
					confs.get(searcherName).replace = new String[nodes.getLength()*2];
				}
				for (int i = 0; i < nodes.getLength(); i++) {
					confs.get(searcherName).replace[i*2] = nodes.item(i).getTextContent();
					confs.get(searcherName).replace[i*2+1] = nodes.item(i).getAttributes().getNamedItem("value").getNodeValue();
				}

				if (engineCount == -1) {
					expression = xpath.compile("/config/engine");
					nodes = (NodeList) expression.evaluate(doc, XPathConstants.NODESET);
					
					engineCount = nodes.getLength();
				}

				// These four are parsed in order, and one shared catch covers them. If weight is
				// missing, none of the four is set; if only pageSize is missing, the first three
				// are set.
				try {
					confs.get(searcherName).weight = Integer.parseInt(confs.get(searcherName).conf.getProperty("weight"));
					confs.get(searcherName).defaultOffset = Integer.parseInt(confs.get(searcherName).conf.getProperty("defaultOffset"));
					confs.get(searcherName).defaultOffsetStep = Integer.parseInt(confs.get(searcherName).conf.getProperty("defaultOffsetStep"));
					confs.get(searcherName).pageSize = Integer.parseInt(confs.get(searcherName).conf.getProperty("pageSize"));
				} catch (Exception E) {}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void setQuery() {
	}
	
	/**
	 * 获取偏移
	 */
	public int getNextPageOffset() {
		// Advances this engine's paging state for the key and returns it. With a stored offset of
		// 10 and defaultOffsetStep 10, it returns 20. If there is no built row, it inserts one at
		// defaultOffset with this engine's weight. If the database call fails, it returns 0.
		Connection conn = null;
		PreparedStatement ptmt = null;
		ResultSet res = null;
		int nextOffset = 0;

		try {
			conn = Search.pool.getConnection();
	
			ptmt = conn.prepareStatement("SELECT `offset` FROM `built` WHERE `key`=? AND `from`=?");
			ptmt.setString(1, searchSyntax.key);
			ptmt.setString(2, searcherName);
			res = ptmt.executeQuery();
			
			if (res.next()) {
				nextOffset = res.getInt(1) + confs.get(searcherName).defaultOffsetStep;
			} else {
				nextOffset = confs.get(searcherName).defaultOffset;
				ptmt.close();
				ptmt = conn.prepareStatement("INSERT INTO `built` VALUES(?,?,?,?,?,?,?)");
				ptmt.setString(1, searchSyntax.key);
				ptmt.setString(2, searcherName);
				ptmt.setInt(3, 0);
				ptmt.setInt(4, nextOffset);
				ptmt.setInt(5, 0);
				ptmt.setInt(6, confs.get(searcherName).weight);
				ptmt.setInt(7, 0);
				ptmt.executeUpdate();
			}
			// This also runs right after an insert, where it writes back the same offset the
			// insert just stored.
			ptmt.close();
			ptmt = conn.prepareStatement("UPDATE `built` SET `offset`=? WHERE `key`=? AND `from`=?");
			ptmt.setInt(1, nextOffset);
			ptmt.setString(2, searchSyntax.key);
			ptmt.setString(3, searcherName);
			ptmt.executeUpdate();
			
			res.close();
			ptmt.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				ptmt.close();
			} catch (Exception e) {} // null when getConnection failed
			Search.pool.release(conn);
		}
		// Set even when the database call failed, so parseResult then numbers records from offset
		// 0.
		this.currentOffset = nextOffset;
		return nextOffset;
	}
	
	/**
	 * Stores the parsed result count on this engine's built row for the current key.
	 */
	public void setTotal(long total) {
		Connection conn = null;
		PreparedStatement ptmt = null;
	
		try {
			conn = Search.pool.getConnection();
	
			ptmt = conn.prepareStatement("UPDATE `built` SET `total`=? WHERE `key`=? AND `from`=?");
			ptmt.setLong(1, total);
			ptmt.setString(2, searchSyntax.key);
			ptmt.setString(3, searcherName);
			ptmt.executeUpdate();
			
			ptmt.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Search.pool.release(conn);
		}
	}
	
	/**
	 * Marks this engine's built row complete, then marks the keyword row complete once every built
	 * row for the key is complete. With 3 built rows and 3 complete, the keyword is updated; with
	 * 3 and 2 it is not. With no rows at all, the completeCount > 0 check blocks the update.
	 */
	public void setComplete() {
		Connection conn = null;
		PreparedStatement ptmt = null;
		ResultSet res = null;
	
		try {
			conn = Search.pool.getConnection();
	
			ptmt = conn.prepareStatement("UPDATE `built` SET `complete`=? WHERE `key`=? AND `from`=?");
			ptmt.setInt(1, 1);
			ptmt.setString(2, searchSyntax.key);
			ptmt.setString(3, searcherName);
			ptmt.executeUpdate();
			ptmt.close();
			
			int searchCount = 0;
			int completeCount = 0;
			// Both counts and the keyword update run under the mainThread lock, so two engines
			// finishing together cannot both read stale counts.
			synchronized(mainThread) {
				ptmt = conn.prepareStatement("SELECT COUNT(*) FROM `built` WHERE `key`=?");
				ptmt.setString(1, searchSyntax.key);
				res = ptmt.executeQuery();
				if (res.next()) {
					searchCount = res.getInt(1);
				}
				ptmt.close();
			
				ptmt = conn.prepareStatement("SELECT COUNT(*) FROM `built` WHERE `key`=? AND complete=1");
				ptmt.setString(1, searchSyntax.key);
				res = ptmt.executeQuery();
				if (res.next()) {
					completeCount = res.getInt(1);
				}
			
				if (searchCount == completeCount && completeCount > 0) {
					ptmt.close();
					ptmt = conn.prepareStatement("UPDATE `keyword` SET complete=1 WHERE `key`=?");
					ptmt.setString(1, searchSyntax.key);
					ptmt.executeUpdate();
				}
			}
			
			res.close();
			ptmt.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Search.pool.release(conn);
		}
	}

	/**
	 * Records that this engine returned a non-empty page for the key; setContents calls it.
	 */
	public void setFirstComplete() {
		Connection conn = null;
		PreparedStatement ptmt = null;
	
		try {
			conn = Search.pool.getConnection();
	
			ptmt = conn.prepareStatement("UPDATE `built` SET `fistcomplete`=1 WHERE `key`=? AND `from`=?");
			ptmt.setString(1, searchSyntax.key);
			ptmt.setString(2, searcherName);
			ptmt.executeUpdate();
			
			ptmt.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Search.pool.release(conn);
		}
	}

	/**
	 * Returns true only when this engine's built row exists and its complete column equals 1. A
	 * missing row or a database error gives false.
	 */
	public boolean isComplete() {
		boolean isComplete = false;
		Connection conn = null;
		PreparedStatement ptmt = null;
		ResultSet res = null;

		try {
			conn = Search.pool.getConnection();

			ptmt = conn.prepareStatement("SELECT `complete` FROM `built` WHERE `key`=? AND `from`=?");
			ptmt.setString(1, searchSyntax.key);
			ptmt.setString(2, searcherName);
			res = ptmt.executeQuery();
			
			if (res.next() && res.getInt(1) == 1) {
				isComplete = true;
			}
			
			ptmt.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Search.pool.release(conn);
		}
		return isComplete;
	}
	
	/**
	 * Fetches the page with the engine's host and charset settings. A thrown exception or a null
	 * result becomes an empty string, so the parse methods always see a non-null contents.
	 */
	public void setContents() {
		try {
			contents = Search.getHtml(queryString,confs.get(searcherName).conf.getProperty("host"),confs.get(searcherName).conf.getProperty("charset"));
		} catch (Exception E) {
			contents = "";
		}
		
		if (contents == null) {
			contents = "";
		}
		
		if (!contents.equals("")) {
			setFirstComplete();
		}
		
		Pattern pattern = null;
		Matcher matcher = null;
		
		int mode = Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL;
		
		// Rewrite pairs are applied in config order, each on the output of the one before, so a
		// later pattern sees text that earlier replacements already changed.
		if (confs.get(searcherName).replace != null) {
			for (int i = 0;i < confs.get(searcherName).replace.length/2;i++) {
				pattern = Pattern.compile(confs.get(searcherName).replace[i*2],mode);
				matcher = pattern.matcher(contents);
				contents = matcher.replaceAll(confs.get(searcherName).replace[i*2+1]);
			}	
		}

	}

	/**
	 * Extracts group 1 of the recordCount pattern and converts it to an integer. If the pattern
	 * does not match, setTotal is not called at all.
	 */
	public void parseTotal() {
		int mode = Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL;
		Pattern pattern = Pattern.compile(confs.get(searcherName).conf.getProperty("recordCount"),mode);
		Matcher matcher = pattern.matcher(contents);
		long total = 0;
		if (matcher.find()) {
			String totalText = matcher.group(1);
			// Strips the approximation marker, thousands separators and spaces; for example
			// "约1亿2,345万" becomes "1亿2345万".
			totalText = totalText.replace("约", "").replace(",", "").replace(" ","");
			if (totalText == null) {
				totalText = "";
			}
			
			// Each group is optional, so a bare number fills only group 3. Tracing "1亿2345万": 1
			// times 100000000 plus 2345 times 10000 gives 123450000.
			pattern = Pattern.compile("(?:([0-9]+)亿)?(?:([0-9]+)万)?([0-9]+)?",mode);
			matcher = pattern.matcher(totalText);
			if (matcher.find()) {
				if (matcher.group(1) != null) {
					total += Long.parseLong(matcher.group(1))*100000000;
				}
				if (matcher.group(2) != null) {
					total += Long.parseLong(matcher.group(2))*10000;
				}
				if (matcher.group(3) != null) {
					total += Long.parseLong(matcher.group(3));
				}
			}
			setTotal(total);
		}
	}
	
	/**
	 * Stores each group 1 of the similar pattern as a row for the current key.
	 */
	public void parseSimilar() {
		int mode = Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL;
		Pattern pattern = Pattern.compile(confs.get(searcherName).conf.getProperty("similar"),mode);
		Matcher matcher = pattern.matcher(contents);
		Connection conn = null;
		PreparedStatement ptmt = null;
		ResultSet res = null;
		
		try {
			conn = Search.pool.getConnection();
	
			while (matcher.find()) {
				synchronized(mainThread) {
					// The {lightstart}/{lightend} markers are removed, but the text between them
					// is kept, so highlighted and plain forms are stored as the same value.
					String p = matcher.group(1).replaceAll("\\{lightstart\\}(.*?)\\{lightend\\}","$1");
					
					// Count-then-insert runs under the mainThread lock, so a value already stored
					// for this key is skipped rather than inserted twice.
					ptmt = conn.prepareStatement("SELECT COUNT(*) FROM `similar` WHERE `key`=? AND `p`=?");
					ptmt.setString(1, searchSyntax.key);
					ptmt.setString(2, p);
					res = ptmt.executeQuery();
					if (res.next() && (res.getInt(1)>0)) {
						ptmt.close();
						continue;
					}
					
					ptmt.close();
					ptmt = conn.prepareStatement("INSERT INTO `similar` VALUES (?,?)");
					ptmt.setString(1, searchSyntax.key);
					ptmt.setString(2, p);
					ptmt.executeUpdate();
					ptmt.close();
				}
			}
			if (res != null) {
				res.close();
			}
			if (ptmt != null) {
				ptmt.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Search.pool.release(conn);
		}
	}

	/**
	 * Same flow as parseSimilar, applied to the hint pattern and the hint table.
	 */
	public void parseHint() {
		int mode = Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL;
		Pattern pattern = Pattern.compile(confs.get(searcherName).conf.getProperty("hint"),mode);
		Matcher matcher = pattern.matcher(contents);
		Connection conn = null;
		PreparedStatement ptmt = null;
		ResultSet res = null;
		
		try {
			conn = Search.pool.getConnection();
	
			while (matcher.find()) {
				synchronized(mainThread) {
					String p = matcher.group(1).replaceAll("\\{lightstart\\}(.*?)\\{lightend\\}","$1");
					
					ptmt = conn.prepareStatement("SELECT COUNT(*) FROM `hint` WHERE `key`=? AND `p`=?");
					ptmt.setString(1, searchSyntax.key);
					ptmt.setString(2, p);
					res = ptmt.executeQuery();
					if (res.next() && (res.getInt(1)>0)) {
						ptmt.close();
						continue;
					}
					
					ptmt.close();
					ptmt = conn.prepareStatement("INSERT INTO `hint` VALUES (?,?)");
					ptmt.setString(1, searchSyntax.key);
					ptmt.setString(2, p);
					ptmt.executeUpdate();
					ptmt.close();
				}
			}
			if (res != null) {
				res.close();
			}
			if (ptmt != null) {
				ptmt.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Search.pool.release(conn);
		}
	}

	public void parseResult() {
		int mode = Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL;
		Pattern pattern = null;
		Matcher matcher = null;

		// If the completeSign pattern is found anywhere on the page, the engine is marked complete
		// before any result on the page is stored.
		pattern = Pattern.compile(confs.get(searcherName).conf.getProperty("completeSign"),mode);
		matcher = pattern.matcher(contents);
		if (matcher.find()) {
			setComplete();
		}

		pattern = Pattern.compile(confs.get(searcherName).conf.getProperty("regxp"),mode);
		matcher = pattern.matcher(contents);
		Connection conn = null;
		PreparedStatement ptmt = null;
		ResultSet res = null;
		int index = 0;
		int recordWeight = 0;
		// indexBase is the number of records before this page. It uses integer division of
		// pageSize by defaultOffsetStep: with offset 20, defaultOffset 0, pageSize 10 and step 10,
		// it gives 20 * 1 = 20.
		int indexBase = ((currentOffset - confs.get(searcherName).defaultOffset) * (confs.get(searcherName).pageSize/confs.get(searcherName).defaultOffsetStep));
		
		try {
			conn = Search.pool.getConnection();
			int matchs = 0;
	
			while (matcher.find()) {
				synchronized(mainThread) {
					matchs++;
					// index counts every match, including ones whose processing later throws, so
					// positions stay aligned with the page order.
					index++;
					try {
						// Source label such as "Baidu:21", meaning engine name plus the record's
						// overall position.
						String from = searcherName + ":" + (indexBase+index);
						// The weight interleaves engines by position. With indexBase 20, index 1,
						// engineCount 3 and weight 2, it gives (20*3 + 2) * 10 = 620.
						recordWeight = (((indexBase + index-1) * engineCount) + confs.get(searcherName).weight) * 10;
						// The url, title and body group numbers must be configured. A missing or
						// non-numeric one throws, the inner catch skips this match, and the loop
						// goes on.
						String url = matcher.group(Integer.parseInt(confs.get(searcherName).conf.getProperty("resultUrl")));
						String md5 = Search.md5(url);
						String type = confs.get(searcherName).conf.getProperty("resultType") != null ? matcher.group(Integer.parseInt(confs.get(searcherName).conf.getProperty("resultType"))) : "HTML";
						if (type == null) {
							type = "HTML";
						}
						String title = matcher.group(Integer.parseInt(confs.get(searcherName).conf.getProperty("resultTitle")));
						if (title == null) {
							title = "";
						}
						String body = matcher.group(Integer.parseInt(confs.get(searcherName).conf.getProperty("resultBody")));
						if (body == null) {
							body = "";
						}
						String cache = confs.get(searcherName).conf.getProperty("resultHtml") != null ? matcher.group(Integer.parseInt(confs.get(searcherName).conf.getProperty("resultHtml"))) : null;
						if (cache == null && confs.get(searcherName).conf.getProperty("resultCache") != null) {
							cache = matcher.group(Integer.parseInt(confs.get(searcherName).conf.getProperty("resultCache")));
						}
						if (cache == null) {
							cache = "";
						}
						// A non-empty cache is prefixed with the engine name and "<>", so merged
						// cache values can be told apart by source.
						if (!cache.equals("")) { 
							cache = searcherName + "<>" + cache;
						}
						String path = confs.get(searcherName).conf.getProperty("resultPath") != null ? matcher.group(Integer.parseInt(confs.get(searcherName).conf.getProperty("resultPath"))) : "";
						if (path == null) {
							path = "";
						}
						path = path.replaceAll("\\{lightstart\\}(.*?)\\{lightend\\}","$1");
						// Size is uppercased when its group matched, and becomes empty when the
						// setting or the group is absent.
						String size = confs.get(searcherName).conf.getProperty("resultSize") != null ? (matcher.group(Integer.parseInt(confs.get(searcherName).conf.getProperty("resultSize"))) != null ? matcher.group(Integer.parseInt(confs.get(searcherName).conf.getProperty("resultSize"))).toUpperCase() : "") : "";
						if (size == null) {
							size = "";
						}
						String date = confs.get(searcherName).conf.getProperty("resultDate") != null ? matcher.group(Integer.parseInt(confs.get(searcherName).conf.getProperty("resultDate"))) : "";
						if (date == null) {
							date = "";
						}
						String lang = confs.get(searcherName).conf.getProperty("resultLang") != null ? matcher.group(Integer.parseInt(confs.get(searcherName).conf.getProperty("resultLang"))) : "";
						if (lang != null) {
							lang = lang.trim();
						}
						if (lang == null) {
							lang = "";
						}
						String site = confs.get(searcherName).conf.getProperty("resultSite") != null ? matcher.group(Integer.parseInt(confs.get(searcherName).conf.getProperty("resultSite"))) : "";
						if (site == null) {
							site = "";
						}
						// similar is 1 only when a resultSimilar group is configured and actually
						// matched in this record.
						int similar = (confs.get(searcherName).conf.getProperty("resultSimilar") != null) && matcher.group(Integer.parseInt(confs.get(searcherName).conf.getProperty("resultSimilar"))) != null ? 1 : 0;
		
						ptmt = conn.prepareStatement("SELECT `from`,`weight`,`title`,`body`,`cache`,`path`,`size`,`date`,`lang`,`site`,`similar` FROM `result` WHERE `key`=? AND `md5`=?");
						ptmt.setString(1, searchSyntax.key);
						ptmt.setString(2, md5);
						res = ptmt.executeQuery();
						// A row with the same URL hash for this key already exists, so this record
						// is merged into it instead of inserted.
						if (res.next()) {
							// If this engine is already in the row's sources, the page repeats
							// earlier results: the engine is marked complete and the rest of the
							// page is skipped.
							if (res.getString(1).indexOf(searcherName) > -1) {
								setComplete();
								break;
							}
							
							// Keeps the lower of the stored and new weights, then subtracts 11, so
							// a URL found by several engines gains rank. For stored 450 and new
							// 620, the result is 439.
							recordWeight = (res.getInt(2) > recordWeight ? recordWeight : res.getInt(2));
							recordWeight -= 11;
		
							// Title, body, path, size, date, lang and site are filled only when
							// the stored value is empty; appending an empty string leaves a filled
							// value unchanged. The from field always gains ",label".
							ptmt = conn.prepareStatement("UPDATE `result` SET `from`=CONCAT(`from`,?),`weight`=?,`title`=CONCAT(`title`,?),`body`=CONCAT(`body`,?),`cache`=CONCAT(`cache`,?),`path`=CONCAT(`path`,?),`size`=CONCAT(`size`,?),`date`=CONCAT(`date`,?),`lang`=CONCAT(`lang`,?),`site`=CONCAT(`site`,?),`similar`=? WHERE `key`=? AND `md5`=?");
							ptmt.setString(1, "," + from);
							ptmt.setInt(2, recordWeight);
							if (res.getString(3).equals("")) {
								ptmt.setString(3, title);
							} else {
								ptmt.setString(3, "");
							}
							if (res.getString(4).equals("")) {
								ptmt.setString(4, body);
							} else {
								ptmt.setString(4, "");
							}
							// The cache is always appended with a "><" separator, so each engine's
							// cache entry is kept.
							ptmt.setString(5, "><" + cache);
							if (res.getString(6).equals("")) {
								ptmt.setString(6, path);
							} else {
								ptmt.setString(6, "");
							}
							if (res.getString(7).equals("")) {
								ptmt.setString(7, size);
							} else {
								ptmt.setString(7, "");
							}
							if (res.getString(8).equals("")) {
								ptmt.setString(8, date);
							} else {
								ptmt.setString(8, "");
							}
							if (res.getString(9).equals("")) {
								ptmt.setString(9, lang);
							} else {
								ptmt.setString(9, "");
							}
							if (res.getString(10).equals("")) {
								ptmt.setString(10, site);
							} else {
								ptmt.setString(10, "");
							}
							// Once any engine has flagged the URL as similar, the flag stays 1.
							if (similar == 1) {
								ptmt.setInt(11, similar);
							} else {
								ptmt.setInt(11, res.getInt(11));
							}
		
							ptmt.setString(12, searchSyntax.key);
							ptmt.setString(13, md5);
							ptmt.executeUpdate();
							ptmt.close();
							res.getStatement().close(); // the SELECT read above
							
						} else {
							// A first sighting of this URL hash for the key inserts a full row
							// with the computed weight and source label.
							ptmt.close();
							ptmt = conn.prepareStatement("REPLACE INTO `result` VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
							ptmt.setString(1, searchSyntax.key);
							ptmt.setString(2, md5);
							ptmt.setString(3, from);
							ptmt.setInt(4, recordWeight);
							ptmt.setString(5,type);
							ptmt.setString(6, url);
							ptmt.setString(7, title);
							ptmt.setString(8, body);
							ptmt.setString(9, cache);
							ptmt.setString(10, path);
							ptmt.setString(11, size);
							ptmt.setString(12, date);
							ptmt.setString(13, lang);
							ptmt.setString(14, site);
							ptmt.setInt(15, similar);
							ptmt.executeUpdate();
							ptmt.close();
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
			// Past the first pages, a page with no matches means the engine has run out of
			// results, so it is marked complete. The early return still releases the connection in
			// finally.
			if (indexBase > 10 && matchs == 0) {
				setComplete();
				return;
			}
			if (res != null) {
				res.close();
			}
			if (ptmt != null) {
				ptmt.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Search.pool.release(conn);
		}
	}

}
