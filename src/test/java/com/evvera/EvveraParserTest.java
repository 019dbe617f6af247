/*
 * Feeds query strings through EvveraParser and checks the fields of the EvveraSearchSyntax it
 * returns: the list for each operator, the normalized formated string, the paging values and the
 * key. The parse helper builds the request Properties from alternating name and value arguments,
 * so parse("p", q, "rs", "-3") sets p and rs. It needs an even number of arguments.
 */
package com.evvera;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Properties;

import org.junit.Test;

public class EvveraParserTest {

	static EvveraSearchSyntax parse(String... pairs) {
		Properties parms = new Properties();
		for (int i = 0; i < pairs.length; i += 2) {
			parms.put(pairs[i], pairs[i + 1]);
		}
		return new EvveraParser(parms).parse();
	}

	@Test
	public void operatorsTakeBothValueFormsAndFormatedKeepsTheLast() {
		// Operator names match regardless of case (SITE), and a value comes either bare or in
		// parentheses, where the parentheses let it hold spaces, as in intitle:(hello world).
		EvveraSearchSyntax s = parse("p", "word site:a.com SITE:(b.com) filetype:doc intitle:(hello world) inurl:x related:r.com link:(l.com)");
		assertEquals(Arrays.asList("a.com", "b.com"), s.insite);
		assertEquals(Arrays.asList("doc"), s.filetype);
		assertEquals(Arrays.asList("hello world"), s.intitle);
		assertEquals(Arrays.asList("x"), s.inurl);
		assertEquals(Arrays.asList("r.com"), s.related);
		assertEquals(Arrays.asList("l.com"), s.link);
		assertEquals(Arrays.asList("word"), s.all);
		// insite keeps both sites but formated keeps only the last one, b.com, and writes values
		// without their parentheses.
		assertEquals("word site:b.com filetype:doc intitle:hello world inurl:x related:r.com link:l.com", s.formated);
	}

	@Test
	public void unwantedAnyExactAndBareWords() {
		// A leading + is dropped, | puts words into any whether they are bare or grouped, and -
		// before a word or a group sends every word in it to unwanted.
		EvveraSearchSyntax s = parse("p", "foo +bar \"a  b\" x|y (p|q) -z -(m|n)");
		assertEquals(Arrays.asList("z", "m", "n"), s.unwanted);
		assertEquals(Arrays.asList("x", "y", "p", "q"), s.any);
		assertEquals(Arrays.asList("a  b"), s.exact);
		assertEquals(Arrays.asList("foo", "bar"), s.all);
		// formated collapses the double space inside the quotes, while exact keeps the phrase as
		// typed.
		assertEquals("foo bar \"a b\" (x|y|p|q) -(z|m|n)", s.formated);
		// A hyphen inside a word or a quoted phrase is not a minus, and spaces around | still join
		// its words.
		s = parse("p", "x | y | z e-mail \"co-op store\"");
		assertEquals(Arrays.asList("x", "y", "z"), s.any);
		assertEquals(Arrays.asList("e-mail"), s.all);
		assertEquals(Arrays.asList("co-op store"), s.exact);
		assertEquals(0, s.unwanted.size());
	}

	@Test
	public void arithmeticQueryIsTakenWhole() {
		EvveraSearchSyntax s = parse("p", "1 + 2 * 3");
		// A query made only of numbers and operators becomes one all term with its spaces removed.
		assertEquals(Arrays.asList("1+2*3"), s.all);
		assertEquals("1+2*3", s.formated);
		// A - followed by a letter still marks an unwanted word, so 2 -x is not taken as
		// arithmetic.
		s = parse("p", "2 -x");
		assertEquals(Arrays.asList("2"), s.all);
		assertEquals(Arrays.asList("x"), s.unwanted);
	}

	@Test
	public void rsAndPsRules() {
		// A negative or unparsable rs falls back to 0 and a negative ps to 10, while a valid ps
		// such as 25 is kept.
		EvveraSearchSyntax s = parse("p", "a", "rs", "-3", "ps", "-1");
		assertEquals(0, s.rs);
		assertEquals(10, s.ps);
		s = parse("p", "a", "rs", "x", "ps", "25");
		assertEquals(0, s.rs);
		assertEquals(25, s.ps);
	}

	@Test
	public void keyIsTheMd5OfTheRawQuery() {
		// key is the md5 of p exactly as sent, spaces and non-ASCII included, so nothing is
		// trimmed before hashing.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", parse("p", "abc").key);
		assertEquals(Search.md5(" 你 "), parse("p", " 你 ").key);
	}
}
