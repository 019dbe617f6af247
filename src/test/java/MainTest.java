/*
 * Checks the ANTLR recognizers from the outside: what Main prints to standard error, how many
 * syntax errors the expr rule of EvveraParserParser reports, and the token types and channels of
 * CalculatorLexer. parserErrors chains an ANTLRStringStream, the lexer, a CommonTokenStream and
 * the parser, then runs expr. expr catches RecognitionException itself, so bad input only shows up
 * in that count.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.Token;
import org.junit.Test;

public class MainTest {

	static int parserErrors(String text) throws Exception {
		EvveraParserParser parser = new EvveraParserParser(new CommonTokenStream(new EvveraParserLexer(new ANTLRStringStream(text))));
		parser.expr();
		return parser.getNumberOfSyntaxErrors();
	}

	@Test
	public void mainReportsTheUnquotedWord() throws Exception {
		PrintStream err = System.err;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		// The captured stream is restored in finally, so a failing main cannot leave later tests
		// writing into the buffer.
		System.setErr(new PrintStream(captured, true, "UTF-8"));
		try {
			Main.main(new String[0]);
		} finally {
			System.setErr(err);
		}
		assertTrue(captured.toString("UTF-8"), captured.toString("UTF-8").contains("no viable alternative at character 'a'"));
	}

	@Test
	public void exprTakesStringLiteralsUpToTheEnd() throws Exception {
		assertEquals(0, parserErrors("'as' \"b c\"\n'd'"));
		// Neither the empty text nor the unquoted aa gives the parser a StringLiteral before EOF,
		// so the ( StringLiteral )+ loop exits early and reports exactly one error.
		assertEquals(1, parserErrors(""));
		assertEquals(1, parserErrors("aa"));
	}

	@Test
	public void calculatorLexerPutsWhitespaceOnChannel99() throws Exception {
		CalculatorLexer lexer = new CalculatorLexer(new ANTLRStringStream("12 + 3"));
		StringBuilder tokens = new StringBuilder();
		for (Token t = lexer.nextToken(); t.getType() != Token.EOF; t = lexer.nextToken()) {
			tokens.append(t.getType()).append('/').append(t.getChannel()).append(' ');
		}
		// Reading 12 + 3 gives number, space, operator, space, number, so the spaces are the
		// tokens on channel 99 and a parser reading channel 0 never sees them.
		assertEquals("4/0 6/99 5/0 6/99 4/0 ", tokens.toString());
	}
}
