/*
 * Builds a search URL for the configured server from the terms and operators in searchSyntax, and
 * runs one search step on its own thread. run skips a query made only of related: terms, then
 * either marks the searcher complete or, if it is not yet complete, rebuilds queryString and calls
 * the inherited fetch and parse steps in order. It always ends by notifying mainThread while
 * holding its lock.
 */
package com.evvera;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SogouWeb extends Web implements Runnable{
	public SogouWeb(Object mainThread,EvveraSearchSyntax searchSyntax) {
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
		// Alternatives become one OR group, so any = [a, b] gives "(a|b) "; unwanted terms form a
		// group with a leading minus, "-(x|y) ".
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
		// Only the last value of each operator list is used, because i holds the list size:
		// filetype = [pdf, doc] adds only "filetype:doc ".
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
		// Trims the string and squeezes repeated whitespace into one space before it is encoded.
		rawQueryString = rawQueryString.trim().replaceAll("[\\s]+", " ");
		try {
			// The same encoded string is sent as both query and include. page takes
			// getNextPageOffset(), and the other filter parameters are sent empty. An encoding
			// failure is swallowed, leaving queryString unchanged.
			queryString = "http://"+confs.get(searcherName).conf.getProperty("server")+"/web?query="+URLEncoder.encode(rawQueryString,confs.get(searcherName).conf.getProperty("charset"))+
					"&include="+URLEncoder.encode(rawQueryString,confs.get(searcherName).conf.getProperty("charset"))+
					"&num="+confs.get(searcherName).pageSize+"&all=&exclude=&tro=off&located=0&fieldtitle=&fieldcontent=&fieldstripurl=&bstype=&sitequery=&ckw=&filetype=&page="+ getNextPageOffset();
		} catch (Exception e) {
		}
	}

	/**
	 * Prints the raw contents, then every match of the configured regxp pattern. The pattern is
	 * compiled case-insensitive with DOTALL, so one match can span several lines.
	 */
	public void printResult() {
		System.out.println(contents);
		Pattern pattern = null;
		Matcher matcher = null;
		int mode = Pattern.CASE_INSENSITIVE|Pattern.MULTILINE|Pattern.DOTALL;	
		
		pattern = Pattern.compile(confs.get(searcherName).conf.getProperty("completeSign"),mode);
		matcher = pattern.matcher(contents);
		
		
		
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
		// When a search is still wanted, it proceeds only if isComplete() is false; otherwise the
		// searcher is just marked complete.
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
			// Holding the monitor is required for notify; this wakes one thread waiting on
			// mainThread, even when no search ran.
			synchronized (mainThread) {
				mainThread.notify();
			}		
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
}
