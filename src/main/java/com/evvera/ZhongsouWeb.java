/*
 * Handles one engine within a build round: it formats the parsed syntax into a query URL, runs the
 * inherited fetch and parse steps, and finally notifies the waiting monitor on every path.
 */
package com.evvera;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ZhongsouWeb extends Web implements Runnable {

	public ZhongsouWeb(Object mainThread, EvveraSearchSyntax searchSyntax) {
		super(mainThread, searchSyntax);
	}

	@Override
	public void setQuery() { // 生成要访问搜索引擎的query串
		// Pieces are added in a set order; exact [big data], unwanted [ads,spam], intitle [news]
		// produces "big data" -(ads|spam) intitle:news.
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
		// Because i is assigned each list's size and then size-1 is read, only the final value of
		// each operator list is kept.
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
		// Trims the string and squeezes each whitespace run, quoted phrases included, to one
		// space.
		formated = formated.trim().replaceAll("[\\s]+", " ");
		
		try {
			// b carries the next page offset and n, pt and dt are fixed; a failed encoding or
			// missing config is swallowed, keeping the previous queryString.
			this.queryString = "http://" + confs.get(this.searcherName).conf.getProperty("server") + "/p?n=0&pt=1&dt=1&w=" +
			(URLEncoder.encode(formated, confs.get(this.searcherName).conf.getProperty("charset"))) +
			"&num=" + confs.get(this.searcherName).pageSize + "&b=" + this.getNextPageOffset(); // 不同搜索引擎需调整参数名
		} catch (Exception e) {}
	}

	/**
	 * Prints the fetched page and every match of the configured regxp, ignoring case and letting
	 * dot cross lines; run calls parseResult instead.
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
	 * Related-only queries skip this engine entirely by clearing doSearch before anything else.
	 */
	@Override
	public void run() {
		// 对于simiarsearch，如果没有其他搜索内容直接不执行
		if (this.searchSyntax.all.size() == 0 && this.searchSyntax.exact.size() == 0 &&
				this.searchSyntax.any.size() == 0 && this.searchSyntax.unwanted.size() == 0 &&
				this.searchSyntax.related.size() > 0 && this.doSearch)
			this.doSearch = false;
		
		// Only a doSearch that was false on entry or cleared by the related-only check leads to
		// setComplete; a true isComplete merely skips fetching.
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
			// Always reached, so the waiting build counts this engine even when nothing was
			// fetched; the monitor must be held to call notify.
			synchronized(this.mainThread) { // 通知线程执行完毕
				this.mainThread.notify();
			}
		} catch (Exception e) {e.printStackTrace();}
	}
}
