/*
 * Stores a parsed query's key in the keyword table and, when the key is new, fills the result
 * table for it by running eight engine threads in rounds. search parses the p property, inserts
 * the keyword row if absent, then copies key and num into parms and calls built synchronously.
 * built skips keys already complete or building, sets the builting flag, and repeats rounds until
 * the complete flag is 1 or the stored result count reaches num. Each engine thread gets this
 * object as its monitor and notifies it when done, and built counts those notices with wait.
 */
package com.evvera;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.Properties;

public class WebSearch extends Search implements Runnable {
	/**
	 * Must hold p for search, and key and num before built runs, since built reads both and parses
	 * num as an int.
	 */
	Properties parms = null;
	EvveraSearchSyntax searchSyntax = null;

	public WebSearch(Properties parms) {
		this.parms = parms;
	}

	/**
	 * Returns OK whether or not the key was new, or the exception message when any database or
	 * build step throws.
	 */
	public String search() {
		// 解析p参数
		searchSyntax = new EvveraParser(parms).parse();

		Connection conn = null;
		PreparedStatement ptmt = null;
		ResultSet res = null;
		try {
			conn = pool.getConnection();

			// 关键字不存在就加入数据库
			ptmt = conn
					.prepareStatement("SELECT COUNT(*) FROM `keyword` WHERE `key`=?");
			ptmt.setString(1, searchSyntax.key);
			res = ptmt.executeQuery();
			res.next();
			if (res.getInt(1) == 0) {
				ptmt.close();
				ptmt = conn
						.prepareStatement(
								"INSERT INTO `keyword` (`key`,`time`,`p`) VALUES (?,UNIX_TIMESTAMP(),?)",
								Statement.RETURN_GENERATED_KEYS);
				ptmt.setString(1, searchSyntax.key);
				ptmt.setString(2, searchSyntax.p);
				ptmt.executeUpdate();
				
				// built reads the key from parms rather than from searchSyntax, so it is copied in
				// first; 20 is the result count the rounds aim for.
				parms.put("key", searchSyntax.key); // 互相依赖此字段
				parms.put("num", "20");
				built();
			}

			res.close();
			ptmt.close();
		} catch (Exception e) {
			return e.getMessage();
		} finally {
			try {
				ptmt.close();
			} catch (Exception e) {} // null when getConnection failed
			pool.release(conn);
		}

		return "OK";
	}

	public void built() {
		Connection conn = null;
		PreparedStatement ptmt = null;
		ResultSet res = null;
		try {
			conn = pool.getConnection();

			// 查询当前关键字是否处于建立索引状态
			ptmt = conn
					.prepareStatement("SELECT `key`,`time`,`p`,`complete`,`builting` FROM `keyword` WHERE `key`=?");
			ptmt.setString(1, parms.getProperty("key"));
			res = ptmt.executeQuery();
			String p = null;
			if (res.next()) {
				if (!(res.getInt(4) == 1 || res.getInt(5) == 1)) {
					p = res.getString(3);
					/* 建立索引 */
					try {
						ptmt.close();
						ptmt = conn.prepareStatement("UPDATE `keyword` SET `builting`=1 WHERE `key`=?");
						ptmt.setString(1, parms.getProperty("key"));
						ptmt.executeUpdate();
						// When reached through run without a prior search, the syntax is rebuilt
						// from the p column stored at insert time.
						if (this.searchSyntax == null) {
							Properties parms = new Properties();
							parms.put("p", p);
							this.searchSyntax = new EvveraParser(parms).parse();
						}
						int num = Integer.parseInt(parms.getProperty("num"));
						int rc = 0;
						int complete = 0;
						while (true) {
							ptmt.close();
							ptmt = conn.prepareStatement("SELECT COUNT(*) FROM `result` WHERE `key`=?");
							ptmt.setString(1, parms.getProperty("key"));
							res = ptmt.executeQuery();
							res.next();
							rc = res.getInt(1);
							
							ptmt.close();
							ptmt = conn.prepareStatement("SELECT `complete` FROM `keyword` WHERE `key`=?");
							ptmt.setString(1, parms.getProperty("key"));
							res = ptmt.executeQuery();
							if (res.next()) {
								complete = res.getInt(1);
							}
							
							// With num 20, a round that leaves rc at 23 ends the loop, while rc 12
							// with complete 0 starts another round of all eight engines.
							if (complete == 1 || rc >= num) break; // 构建完毕或已满一页，退出构建
							else { // 未构建完毕且未满一页，继续构建
								long start = new Date().getTime();
								
								// 开启八个搜索引擎线程
								int engineCount = 8;
								new Thread(new LiveCNWeb(this, this.searchSyntax)).start();
								new Thread(new ZhongsouWeb(this, this.searchSyntax)).start();
								new Thread(new BaiduWeb(this, this.searchSyntax)).start();
								new Thread(new GoogleCNWeb(this, this.searchSyntax)).start();
								new Thread(new SogouWeb(this, this.searchSyntax)).start();
								new Thread(new YoudaoWeb(this, this.searchSyntax)).start();
								new Thread(new YahooCNWeb(this, this.searchSyntax)).start();
								new Thread(new EvveraWeb(this, this.searchSyntax)).start();
								
								// 等待所有搜索引擎线程执行完，或等待超时（超过2个线程完成后允许1s超时，只剩1个线程时不再等待）
								int completeCount = 0;
								while (completeCount < engineCount) {
									// Each wake-up counts one finished engine; the round ends once
									// 7 of 8 have notified, or once at least 3 have and over 1000
									// ms have passed, which is only checked after a wake-up.
									if ((completeCount > 2 && new Date().getTime() - start > 1000l)
											|| completeCount == engineCount - 1) break;
									new Thread(new Timer(this)).start(); // bounds each wait below to about 2.1 s, as notices sent between waits wake nobody
									synchronized (this) { // 进入等待并获取线程完成的通知
										wait();
										completeCount++;
									}
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						throw e;
					} finally { // 更新为未在建立索引状态
						// Clears builting even when the build threw, so the flag check above does
						// not block later builds.
						ptmt.close();
						ptmt = conn.prepareStatement("UPDATE `keyword` SET `builting`=0 WHERE `key`=?");
						ptmt.setString(1, parms.getProperty("key"));
						ptmt.executeUpdate();
					}
				} else return; // 已构建完毕或正在建立索引
			}

			res.close();
			ptmt.close();
		} catch (Exception e) { // search reports it in place of OK
			throw new RuntimeException(e.getMessage(), e);
		} finally {
			try {
				ptmt.close();
			} catch (Exception e) {} // null when getConnection failed
			pool.release(conn);
		}
	}

	@Override
	public void run() { // 可以多线程后台建立索引
		built();
	}
	
	public static void main(String[] args) {
		long start = new Date().getTime();
		
		Properties parms = new Properties();
		parms.put("p", "filetype:doc test     ");
		WebSearch s = new WebSearch(parms);
		System.out.println(s.search());
		long end = new Date().getTime();
		System.out.println(end - start + " milllseconds");
	}
}
