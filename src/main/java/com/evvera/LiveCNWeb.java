/*
 * Turns the query held in searchSyntax into a results-page URL and runs one search step as a
 * Runnable. run decides whether to search, rebuilds queryString with setQuery, then calls the
 * inherited fetch and parse steps in order. It always ends by notifying mainThread. Server,
 * charset, page size and the result pattern all come from the conf entry keyed by searcherName.
 */
package com.evvera;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LiveCNWeb extends Web implements Runnable{
	public LiveCNWeb(Object mainThread,EvveraSearchSyntax searchSyntax) {
		super(mainThread,searchSyntax);
	}

	@Override
	public void setQuery() {
		String rawQueryString = "";
		int i ;
		for (i = 0; i < searchSyntax.all.size(); i++) {
			rawQueryString += searchSyntax.all.get(i) + " ";
		}
		for (i = 0; i < searchSyntax.exact.size(); i++) {
			rawQueryString += "\"" + searchSyntax.exact.get(i) + "\" ";
		}
		// Alternatives become one parenthesised OR group, so any = [cat, dog] adds "(cat|dog) ";
		// unwanted terms form the same kind of group with a leading minus, "-(x|y) ".
		if (searchSyntax.any.size() > 0) {
			rawQueryString += "(" + searchSyntax.any.get(0);
			for (i = 1; i < searchSyntax.any.size(); i++) {
				rawQueryString += "|" + searchSyntax.any.get(i);
			}
			rawQueryString += ") ";
		}
		if (searchSyntax.unwanted.size() > 0) {
			rawQueryString += "-(" + searchSyntax.unwanted.get(0);
			for (i = 1; i < searchSyntax.unwanted.size(); i++) {
				rawQueryString += "|" + searchSyntax.unwanted.get(i);
			}
			rawQueryString += ") ";
		}
		// Each operator below uses only the last value in its list, because i is reset to the list
		// size: insite = [a.com, b.org] adds only "site:b.org ".
		if ((i = searchSyntax.insite.size()) > 0) {
			rawQueryString += "site:" + searchSyntax.insite.get(i - 1) + " ";
		}
		if ((i = searchSyntax.filetype.size()) > 0) {
			rawQueryString += "filetype:" + searchSyntax.filetype.get(i - 1)
					+ " ";
		}
		if ((i = searchSyntax.intitle.size()) > 0) {
			rawQueryString += "intitle:" + searchSyntax.intitle.get(i - 1) + " ";
		}
		if ((i = searchSyntax.inurl.size()) > 0) {
			rawQueryString += "inurl:" + searchSyntax.inurl.get(i - 1) + " ";
		}
		if ((i = searchSyntax.related.size()) > 0) {
			rawQueryString += "related:" + searchSyntax.related.get(i - 1) + " ";
		}
		if ((i = searchSyntax.link.size()) > 0) {
			rawQueryString += "link:" + searchSyntax.link.get(i - 1) + " ";
		}
		// Collapses runs of whitespace into single spaces, so the encoded q parameter carries no
		// doubled or trailing separators.
		rawQueryString = rawQueryString.trim().replaceAll("[\\s]+", " ");
		try {
			// Any failure here, such as an unsupported charset name, is swallowed and leaves
			// queryString as it was.
			queryString = "http://"+confs.get(searcherName).conf.getProperty("server")+"/results.aspx?q="+URLEncoder.encode(rawQueryString,confs.get(searcherName).conf.getProperty("charset"))+"&num="+confs.get(searcherName).pageSize+"&FORM=QBRE&first="+ getNextPageOffset();
		} catch (Exception e) {
		}
	}

	public void printResult() {
		System.out.println(contents);
		Pattern pattern = null;
		Matcher matcher = null;
		int mode = Pattern.CASE_INSENSITIVE|Pattern.MULTILINE|Pattern.DOTALL;	
		pattern = Pattern.compile(confs.get(searcherName).conf.getProperty("regxp"),mode);
		matcher = pattern.matcher(contents);
		System.out.println("Match start");
		while(matcher.find()){
			System.out.println(matcher.group());
		}
		System.out.println("Match end");
	}

	@Override
	public void run() {
		// A query made only of related: terms is not searched
		if(searchSyntax.all.size() == 0 && 
				searchSyntax.exact.size() == 0 && 
				searchSyntax.any.size() == 0 && 
				searchSyntax.unwanted.size() == 0 && 
				searchSyntax.related.size() > 0 && 
				doSearch)
		{
			doSearch = false;
		}
		// A search still wanted goes ahead only while isComplete() is false; otherwise the
		// searcher is marked complete and nothing is fetched.
		if (doSearch) {
			doSearch = !isComplete();
		}else {
			setComplete();
		}		
		if (doSearch) {
			setQuery();
			setContents();
			parseTotal();
			parseHint();
			parseResult();
			parseSimilar();
		}		
		try {
			// notify needs mainThread's monitor to be held. This runs whether or not a search
			// happened, so a waiter is woken either way.
			synchronized (mainThread) {			
				mainThread.notify();
			}		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
}
