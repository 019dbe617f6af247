/*
 * Turns a Properties map of search parameters into an EvveraSearchSyntax. parse copies the query p
 * into pTmp; unless the whole query is an arithmetic expression, a fixed chain of regex passes
 * each collects one kind of operator into a list on searchSyntax and deletes its matches from
 * pTmp, so later passes only see what is left. Parameters rs and ps become paging numbers,
 * buildFormated joins the lists into one query string, and key is derived from the raw p. All
 * working state lives in fields, so a second parse call on one instance adds to the same lists
 * again.
 */
package com.evvera;

import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 将输入的搜索语法分析，并转化成最终的搜索语句
 */
public class EvveraParser {

	Properties parms;
	EvveraSearchSyntax searchSyntax = new EvveraSearchSyntax();
	/**
	 * Case-insensitive, so SITE:a.com or Site:a.com is caught like site:a.com; every pattern below
	 * uses these flags.
	 */
	int mode = Pattern.MULTILINE | Pattern.DOTALL | Pattern.CASE_INSENSITIVE;
	
	/**
	 * @param parms 搜索参数的键值对
	 */
	public EvveraParser(Properties parms){
		this.parms = parms;
	}

	/*
	 * parse
	 * 分析处理得到的参数
	 * */
	public EvveraSearchSyntax parse(){
		// parseP must run before buildFormated, which only reads the lists parseP fills; rs and ps
		// are set independently.
		parseP();
		parseRs();
		parsePs();
		buildFormated();
		builtPages();
		
		// Keyed on the untouched p, not on formated or pTmp.
		searchSyntax.key = Search.md5(searchSyntax.p);
		return searchSyntax;
	}
	
	/**
	 * Scratch state shared by all passes: pTmp is the shrinking copy of the query, while pattern,
	 * matcher and tmp are overwritten by each pass.
	 */
	Pattern pattern = null;
	Matcher matcher = null;
	String pTmp = null;
	String tmp = null;
	
	/* 
	 * 分析查询语句p
	 * */
	private void parseP() {
		// When p is absent, the default held by EvveraSearchSyntax is kept; pTmp starts as a copy
		// that the passes below cut down.
		if (parms.getProperty("p") != null)
			searchSyntax.p = parms.getProperty("p");
		pTmp = searchSyntax.p;

        // An arithmetic query is taken whole and no operator parsing happens.
        if (!parseExpr()) {
        	parseCondition();
        }

	}
	
	private void parseCondition() {
		// Prefixed operators go first so their values are removed before the generic passes can
		// grab them; unwanted runs before any so that -(a|b) is not read as an any-group, and all
		// runs last to collect whatever bare words remain.
		parseInSite();
		parseFileType();
		parseInTitle();
		parseInUrl();
		parseRelated();
		parseLink();

		parseUnwanted();
		parseAny();
		parseExact();
		parseAll();
    }

    private boolean parseExpr() {
    	// Whitespace is removed before matching, so 1 + 2 * 3 is tested as 1+2*3; the {2,} needs
    	// at least two tokens, so 12 or pi*2 match, but a single 5 falls through to operator
    	// parsing.
    	String pExpr = pTmp.trim().replaceAll("\\s+", "");
        pattern = Pattern.compile("^(domain:)?([\\+\\-\\*\\/\\(\\)\\^\\.0-9]|sin|cos|log|pi){2,}$", mode);
        matcher = pattern.matcher(pExpr);
        if (matcher.matches()) {
        	searchSyntax.all.add(matcher.group(0));
            return true;
        } else {
            return false;
        }
    }
    
    private void parseInSite() {
    	// Two forms: site:value ending at whitespace or a parenthesis (group 1), and site:(value)
    	// whose closing parenthesis may be missing (group 2); site:(a b) yields the single entry
    	// "a b", since the first form cannot start with a parenthesis.
    	pattern = Pattern.compile("(?:site\\s*:\\s*([^\\s\\(\\)]+))|(?:site\\s*:\\s*\\(([^\\(\\)]+)\\)?)", mode);
        matcher = pattern.matcher(pTmp);

        // Only one of groups 1 and 2 is non-null per match, and blank values such as site:( ) are
        // dropped.
        while (matcher.find()) {
            for (int i = 1; i < 3; i++) {
            	tmp = matcher.group(i);
            	if (tmp != null) {
            		tmp = tmp.trim();
                    if (!tmp.equals("")) {
                    	searchSyntax.insite.add(tmp);
                    }
            	}

            }
        }
        // Every match is cut out of pTmp, so no later pass, parseAll above all, sees the operator
        // or its value.
        pTmp = pattern.matcher(pTmp).replaceAll("");
    }
    
    /**
     * parseFileType, parseInTitle, parseInUrl, parseRelated and parseLink repeat parseInSite's two
     * forms and removal, each with its own keyword and target list.
     */
    private void parseFileType() {
    	pattern = Pattern.compile("(?:filetype\\s*:\\s*([^\\s\\(\\)]+))|(?:filetype\\s*:\\s*\\(([^\\(\\)]+)\\)?)", mode);
        matcher = pattern.matcher(pTmp);

        while (matcher.find()) {
            for (int i = 1; i < 3; i++) {
            	tmp = matcher.group(i);
            	if (tmp != null) {
            		tmp = tmp.trim();
                    if (!tmp.equals("")) {
                    	searchSyntax.filetype.add(tmp);
                    }
            	}

            }
        }
        pTmp = pattern.matcher(pTmp).replaceAll("");
    }
    
    private void parseInTitle() {
    	pattern = Pattern.compile("(?:intitle\\s*:\\s*([^\\s\\(\\)]+))|(?:intitle\\s*:\\s*\\(([^\\(\\)]+)\\)?)", mode);
        matcher = pattern.matcher(pTmp);

        while (matcher.find()) {
            for (int i = 1; i < 3; i++) {
            	tmp = matcher.group(i);
            	if (tmp != null) {
            		tmp = tmp.trim();
                    if (!tmp.equals("")) {
                    	searchSyntax.intitle.add(tmp);
                    }
            	}

            }
        }
        pTmp = pattern.matcher(pTmp).replaceAll("");
    }
    
    private void parseInUrl() {
    	pattern = Pattern.compile("(?:inurl\\s*:\\s*([^\\s\\(\\)]+))|(?:inurl\\s*:\\s*\\(([^\\(\\)]+)\\)?)", mode);
        matcher = pattern.matcher(pTmp);

        while (matcher.find()) {
            for (int i = 1; i < 3; i++) {
            	tmp = matcher.group(i);
            	if (tmp != null) {
            		tmp = tmp.trim();
                    if (!tmp.equals("")) {
                    	searchSyntax.inurl.add(tmp);
                    }
            	}

            }
        }
        pTmp = pattern.matcher(pTmp).replaceAll("");
    }
    
    private void parseRelated() {
    	pattern = Pattern.compile("(?:related\\s*:\\s*([^\\s\\(\\)]+))|(?:related\\s*:\\s*\\(([^\\(\\)]+)\\)?)", mode);
        matcher = pattern.matcher(pTmp);

        while (matcher.find()) {
            for (int i = 1; i < 3; i++) {
            	tmp = matcher.group(i);
            	if (tmp != null) {
            		tmp = tmp.trim();
                    if (!tmp.equals("")) {
                    	searchSyntax.related.add(tmp);
                    }
            	}

            }
        }
        pTmp = pattern.matcher(pTmp).replaceAll("");
    }
    
    private void parseLink() {
    	pattern = Pattern.compile("(?:link\\s*:\\s*([^\\s\\(\\)]+))|(?:link\\s*:\\s*\\(([^\\(\\)]+)\\)?)", mode);
        matcher = pattern.matcher(pTmp);

        while (matcher.find()) {
            for (int i = 1; i < 3; i++) {
            	tmp = matcher.group(i);
            	if (tmp != null) {
            		tmp = tmp.trim();
                    if (!tmp.equals("")) {
                    	searchSyntax.link.add(tmp);
                    }
            	}

            }
        }
        pTmp = pattern.matcher(pTmp).replaceAll("");
    }
    
    private void parseAll() {
    	// Takes each remaining run of characters other than whitespace and plus that does not start
    	// with a minus, dropping an optional leading plus; foo +bar e-mail adds foo, bar and e-mail.
    	pattern = Pattern.compile("\\+?\\s*([^\\s\\+\\-][^\\s\\+]*)", mode);
        matcher = pattern.matcher(pTmp);

        while (matcher.find()) {
        	tmp = matcher.group(1).trim();
            if (!tmp.equals("")) {
            	searchSyntax.all.add(tmp);
            }
        }
        pTmp = pattern.matcher(pTmp).replaceAll("");
    }
    
    private void parseExact() {
    	// Quoted phrases, optionally preceded by a plus; "a b" adds a b, and empty quotes are
    	// removed without adding anything.
    	pattern = Pattern.compile("\\+?\\s*\"([^\"]*)\"", mode);
        matcher = pattern.matcher(pTmp);

        while (matcher.find()) {
        	tmp = matcher.group(1).trim();
            if (!tmp.equals("")) {
            	searchSyntax.exact.add(tmp);
            }
        }
        pTmp = pattern.matcher(pTmp).replaceAll("");
    }
    
    private void parseAny() {
    	// The first form is a word followed by one or more "| word" parts; group 1 holds the first
    	// word and group 2 all those parts, pipes included. The second form is a parenthesized
    	// list, closing parenthesis optional, in group 3.
    	pattern = Pattern.compile("(?:\\+?\\s*([^\\s\\(\\)]+)((?:\\s*\\|\\s*(?:[^\\s\\(\\)]*))+))|(?:\\+?\\s*\\(([^\\(\\)]+)\\)?)" , mode);
        matcher = pattern.matcher(pTmp);
        String[] wd = null;
        while (matcher.find()) {
            for (int i = 1; i < 4; i++) {
            	tmp = matcher.group(i);
            	if (tmp != null) {
            		tmp = tmp.trim();
                    if (!tmp.equals("")) {
                        // For a | b, group 2 is " | b", which splits into an empty piece and b;
                        // that leading empty piece is why each piece is checked before it is
                        // added.
                        wd = tmp.split("[\"\\|\\s]+");

                        for (int j = 0; j < wd.length; j++) {
                        	// Single quotes are not split on, so they are stripped from each piece
                        	// here.
                        	tmp = wd[j].trim().replaceAll("[\"\']", "");
                            if (!tmp.equals("")) {
                            	searchSyntax.any.add(tmp);
                            }
                        }
                    }
            	}

            }
        }
        pTmp = pattern.matcher(pTmp).replaceAll("");
    }
    
    private void parseUnwanted() {
    	// A minus at the start of a word, followed by a word (group 1) or by a parenthesized list
    	// (group 2); -(a|b c) adds a, b and c, and plus or minus inside the list also act as
    	// separators. The hyphen in e-mail is no operator.
    	pattern = Pattern.compile("(?:(?<!\\S)\\-\\s*([^\\s\\(\\)]+))|(?:(?<!\\S)-\\s*\\(([^\\(\\)]+)\\)?)", mode);
        matcher = pattern.matcher(pTmp);
        String[] wd = null;
        while (matcher.find()) {
            for (int i = 1; i < 3; i++) {
            	tmp = matcher.group(i);
            	if (tmp != null) { 
            		tmp = tmp.trim();
                    if (!tmp.equals("")) {
                        wd = tmp.split("[\"\\|\\s\\+\\-]+");

                        for (int j = 0; j < wd.length; j++) {
                        	tmp = wd[j].trim().replaceAll("[\"\']", "");
                            if (!tmp.equals("")) {
                            	searchSyntax.unwanted.add(tmp);
                            }
                        }
                    }
            	}

            }
        }
        pTmp = pattern.matcher(pTmp).replaceAll("");
    }
    
    /*
     * 分析参数rs，即搜索结果中第一条的位置
     * */
    private void parseRs() {
    	// A value that is not an integer is ignored and rs keeps its default from
    	// EvveraSearchSyntax; a negative one is then clamped, so rs=-3 becomes 0.
    	if (parms.getProperty("rs") != null) {
            try {
            	searchSyntax.rs = Integer.parseInt(parms.getProperty("rs"));
            } catch (Exception e) {
            }
        }

        if (searchSyntax.rs < 0)
        	searchSyntax.rs = 0;
	}
    
    /*
     * 分析参数ps，即搜索结果中每页条目总数
     * */
    private void parsePs() {
		// As with rs, an unparsable ps is ignored, but a negative one becomes 10 instead of 0;
		// ps=0 stays 0.
		if (parms.getProperty("ps") != null) {
            try {
            	searchSyntax.ps = Integer.parseInt(parms.getProperty("ps"));
            } catch (Exception e) {
            }
        }

        if (searchSyntax.ps < 0)
        	searchSyntax.ps = 10;		
	}
    
    /*
     * 产生最后用于搜索的语句
     * */
    private void buildFormated() {
    	// Appends to whatever formated already holds: bare words, then quoted phrases, then one
    	// (x|y) group for any and one -(z) group for unwanted.
    	for (int i = 0; i < searchSyntax.all.size(); i++) {
        	searchSyntax.formated += searchSyntax.all.get(i) + " ";
        }

        for (int i = 0; i < searchSyntax.exact.size(); i++) {
        	searchSyntax.formated += "\"" + searchSyntax.exact.get(i) + "\" ";
        }

        if (searchSyntax.any.size() > 0) {
        	searchSyntax.formated += "(" + searchSyntax.any.get(0);
            for (int i = 1; i < searchSyntax.any.size(); i++) {
            	searchSyntax.formated += "|" + searchSyntax.any.get(i);
            }
            searchSyntax.formated += ") ";
        }

        if (searchSyntax.unwanted.size() > 0) {
        	searchSyntax.formated += "-(" + searchSyntax.unwanted.get(0);
            for (int i = 1; i < searchSyntax.unwanted.size(); i++) {
            	searchSyntax.formated += "|" + searchSyntax.unwanted.get(i);
            }
            searchSyntax.formated += ") ";
        }

        // For each prefixed operator, only the last collected value is emitted; insite [a.com,
        // b.com] gives just site:b.com.
        int i = 0;

        if ((i = searchSyntax.insite.size()) > 0) {
        	searchSyntax.formated += "site:" + searchSyntax.insite.get(i - 1) + " ";
        }

        if ((i = searchSyntax.filetype.size()) > 0) {
        	searchSyntax.formated += "filetype:" + searchSyntax.filetype.get(i - 1) +
                                 " ";
        }

        if ((i = searchSyntax.intitle.size()) > 0) {
        	searchSyntax.formated += "intitle:" + searchSyntax.intitle.get(i - 1) +
                                 " ";
        }

        if ((i = searchSyntax.inurl.size()) > 0) {
        	searchSyntax.formated += "inurl:" + searchSyntax.inurl.get(i - 1) + " ";
        }

        if ((i = searchSyntax.related.size()) > 0) {
        	searchSyntax.formated += "related:" + searchSyntax.related.get(i - 1) +
                                 " ";
        }

        if ((i = searchSyntax.link.size()) > 0) {
        	searchSyntax.formated += "link:" + searchSyntax.link.get(i - 1) + " ";
        }

        // Collapses the trailing and repeated spaces left by the appends, including inside quoted
        // phrases; starting from an empty formated, all=[foo], exact=[a b], any=[x, y],
        // unwanted=[z] yields foo "a b" (x|y) -(z).
        searchSyntax.formated = searchSyntax.formated.trim().replaceAll("[\\s]+", " ");
	}
	
	private void builtPages() {
	}

	/**
	 * Runs one sample query through parse and prints the resulting EvveraSearchSyntax.
	 */
	public static void main(String[] args) {
		Properties parms = new Properties();
		parms.put("p", "' 你");
		parms.put("rs", "20");
		parms.put("ps", "50");
		EvveraSearchSyntax searchSyntax = new EvveraParser(parms).parse();
		System.out.print(searchSyntax);
	}
}
