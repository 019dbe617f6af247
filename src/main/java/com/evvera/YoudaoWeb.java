/*
 * Runs one engine's share of a build round: the parsed syntax becomes this engine's query URL, the
 * inherited steps fetch and parse the page, and the waiting monitor is notified at the end
 * whatever happened.
 */
package com.evvera;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YoudaoWeb extends Web implements Runnable {

	public YoudaoWeb(Object mainThread, EvveraSearchSyntax searchSyntax) {
		super(mainThread, searchSyntax);
	}

	@Override
	public void setQuery() { // 生成要访问搜索引擎的query串
		// Terms are appended in a fixed order; all [java], any [x,y,z], insite [a.com,b.com]
		// yields java (x|y|z) site:b.com.
		String formated = "";
		
		int i;
		for (i = 0; i < this.searchSyntax.all.size(); i++) // 这条解析
			formated += this.searchSyntax.all.get(i) + " ";
		for (i = 0; i < this.searchSyntax.exact.size(); i++) // 短语解析
			formated += "\"" + this.searchSyntax.exact.get(i) + "\" ";
		if (this.searchSyntax.any.size() > 0) { // 连接解析
			formated += "(" + this.searchSyntax.any.get(0);
			for (i = 1; i < this.searchSyntax.any.size(); i++)
				formated += "|" + this.searchSyntax.any.get(i);
			formated += ") ";
		}
		if (this.searchSyntax.unwanted.size() > 0) { // 排除解析
			formated += "-(" + this.searchSyntax.unwanted.get(0);
			for (i = 1; i < this.searchSyntax.unwanted.size(); i++)
				formated += "|" + this.searchSyntax.unwanted.get(i);
			formated += ") ";
		}
		// i takes each list's size and then indexes size-1, so when several values are given only
		// the last one is used.
		if ((i = this.searchSyntax.insite.size()) > 0) // 站内搜索
			formated += "site:" + this.searchSyntax.insite.get(i-1) + " ";
		if ((i = this.searchSyntax.filetype.size()) > 0)
			formated += "filetype:" + this.searchSyntax.filetype.get(i-1) + " ";
		if ((i = this.searchSyntax.intitle.size()) > 0)
			formated += "intitle:" + this.searchSyntax.intitle.get(i-1) + " ";
		if ((i = this.searchSyntax.inurl.size()) > 0)
			formated += "inurl:" + this.searchSyntax.inurl.get(i-1) + " ";
		if ((i = this.searchSyntax.related.size()) > 0)
			formated += "related:" + this.searchSyntax.related.get(i-1) + " ";
		if ((i = this.searchSyntax.link.size()) > 0)
			formated += "link:" + this.searchSyntax.link.get(i-1) + " ";
		// Trims the ends and reduces any run of whitespace, even inside a quoted phrase, to a
		// single space.
		formated = formated.trim().replaceAll("[\\s]+", " ");
		
		try {
			// start carries the next page offset; ue=utf8 is fixed in the URL while encoding
			// follows the configured charset, and any exception leaves queryString unchanged.
			this.queryString = "http://" + confs.get(this.searcherName).conf.getProperty("server") + "/search?ue=utf8&keyfrom=web.page1&q=" +
			(URLEncoder.encode(formated, confs.get(this.searcherName).conf.getProperty("charset"))) +
			"&num=" + confs.get(this.searcherName).pageSize + "&start=" + this.getNextPageOffset(); // 不同搜索引擎需调整参数名
		} catch (Exception e) {}
	}

	/**
	 * Dumps the page and each match of the configured regxp, case-insensitive with dot spanning
	 * newlines; run uses parseResult, not this.
	 */
	public void printResult() {
		int mode = Pattern.DOTALL | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE;
		
		System.out.println(this.contents);
		
		Pattern pattern = null;
		Matcher matcher = null;
		pattern = Pattern.compile(confs.get(this.searcherName).conf.getProperty("regxp"), mode);
		matcher = pattern.matcher(this.contents);
		System.out.println("Match start");
		while (matcher.find()) {
			System.out.println(matcher.group()); // 更复杂的正则可以使用group(int index)获取具体项
		}
		System.out.println("Match end");
	}
	
	/**
	 * A query holding only related terms is not sent to this engine; doSearch is cleared first.
	 */
	@Override
	public void run() {
		// 对于simiarsearch，如果没有其他搜索内容直接不执行
		if (this.searchSyntax.all.size() == 0 && this.searchSyntax.exact.size() == 0 &&
				this.searchSyntax.any.size() == 0 && this.searchSyntax.unwanted.size() == 0 &&
				this.searchSyntax.related.size() > 0 && this.doSearch)
			this.doSearch = false;
		
		// setComplete is called only when doSearch was already false or cleared by the
		// related-only check, not when isComplete returns true.
		if (this.doSearch) {
			this.doSearch = !this.isComplete(); // 判断是否已有数据库满足
		} else this.setComplete();
		
		if (this.doSearch) {
			this.setQuery();
			this.setContents(); // 获取搜索结果页面
			this.parseTotal(); // 获取总结果数
			this.parseHint(); // 不需要使用hint信息的搜索引擎可直接留空
			this.parseResult(); // 获取结果
			this.parseSimilar(); // 获取相关搜索
		}
		
		try {
			// Runs on every path so the build loop counts this engine even without a fetch; notify
			// must be called while holding the monitor.
			synchronized(this.mainThread) { // 通知线程执行完毕
				this.mainThread.notify();
			}
		} catch (Exception e) {e.printStackTrace();}
	}
}
