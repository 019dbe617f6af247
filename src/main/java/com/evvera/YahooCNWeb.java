/*
 * Runs one engine's part of a build round: it turns the parsed syntax into this engine's query
 * URL, fetches and parses the page through inherited steps, and always notifies the waiting
 * monitor at the end.
 */
package com.evvera;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YahooCNWeb extends Web implements Runnable {

	public YahooCNWeb(Object mainThread, EvveraSearchSyntax searchSyntax) {
		super(mainThread, searchSyntax);
	}

	@Override
	public void setQuery() { // 生成要访问搜索引擎的query串
		// Builds the query text in a fixed order; all [a,b], exact [c d], any [x,y], unwanted [z],
		// filetype [doc] gives a b "c d" (x|y) -(z) filetype:doc.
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
		// i is reused to hold each list's size, so only the last entry of each operator list is
		// sent.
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
		// Collapses every whitespace run to one space, including runs inside quoted phrases.
		formated = formated.trim().replaceAll("[\\s]+", " ");
		
		try {
			// An unknown charset or missing engine config throws and is swallowed, leaving
			// queryString as it was; b carries the next page offset.
			this.queryString = "http://" + confs.get(this.searcherName).conf.getProperty("server") + "/s?p=" +
			(URLEncoder.encode(formated, confs.get(this.searcherName).conf.getProperty("charset"))) +
			"&num=" + confs.get(this.searcherName).pageSize + "&pid=hp&v=web&b=" + this.getNextPageOffset(); // 不同搜索引擎需调整参数名
		} catch (Exception e) {}
	}

	/**
	 * Prints the page and every match of the configured regxp, with dot matching newlines and case
	 * ignored; run calls parseResult instead.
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
	 * A related-only query, with no all, exact, any or unwanted terms, sends nothing to this
	 * engine.
	 */
	@Override
	public void run() {
		// 对于simiarsearch，如果没有其他搜索内容直接不执行
		if (this.searchSyntax.all.size() == 0 && this.searchSyntax.exact.size() == 0 &&
				this.searchSyntax.any.size() == 0 && this.searchSyntax.unwanted.size() == 0 &&
				this.searchSyntax.related.size() > 0 && this.doSearch)
			this.doSearch = false;
		
		// setComplete runs only when doSearch was false on entry or cleared by the related-only
		// check; a true isComplete just skips the fetch.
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
			// Reached on every path, so the waiting build counts this engine even when it skipped
			// the fetch; notify needs the monitor held, or it throws.
			synchronized(this.mainThread) { // 通知线程执行完毕
				this.mainThread.notify();
			}
		} catch (Exception e) {e.printStackTrace();}
	}
}
