/*
 * ANTLR 3 parser generated from the same combined grammar as EvveraParserLexer: expr takes one or
 * more StringLiteral tokens up to the end of the input and reports a syntax error otherwise.
 */
import org.antlr.runtime.BitSet;
import org.antlr.runtime.EarlyExitException;
import org.antlr.runtime.Parser;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;
import org.antlr.runtime.TokenStream;

public class EvveraParserParser extends Parser {
	public static final String[] tokenNames = new String[] {
		"<invalid>", "<EOR>", "<DOWN>", "<UP>", "StringLiteral", "WS"
	};
	public static final int EOF=-1;
	public static final int StringLiteral=4;
	public static final int WS=5;

	// delegates
	public Parser[] getDelegates() {
		return new Parser[] {};
	}

	// delegators


	public EvveraParserParser(TokenStream input) {
		this(input, new RecognizerSharedState());
	}
	public EvveraParserParser(TokenStream input, RecognizerSharedState state) {
		super(input, state);
	}

	@Override public String[] getTokenNames() { return EvveraParserParser.tokenNames; }
	@Override public String getGrammarFileName() { return "E:\\workspace\\Evvera\\EvveraParser.g"; }



	// $ANTLR start "expr"
	// expr : ( StringLiteral )+ EOF ;
	public final void expr() throws RecognitionException {
		try {
			// ( ( StringLiteral )+ EOF )
			// ( StringLiteral )+ EOF
			{
			// ( StringLiteral )+
			int cnt1=0;
			loop1:
			while (true) {
				int alt1=2;
				int LA1_0 = input.LA(1);
				if ( (LA1_0==StringLiteral) ) {
					alt1=1;
				}

				switch (alt1) {
				case 1 :
					// StringLiteral
					{
					match(input,StringLiteral,FOLLOW_StringLiteral_in_expr10); 
					}
					break;

				default :
					if ( cnt1 >= 1 ) break loop1;
					EarlyExitException eee = new EarlyExitException(1, input);
					throw eee;
				}
				cnt1++;
			}

			match(input,EOF,FOLLOW_EOF_in_expr13); 
			}

		}
		catch (RecognitionException re) {
			reportError(re);
			recover(input,re);
		}
		finally {
			// do for sure before leaving
		}
	}
	// $ANTLR end "expr"

	// Delegated rules



	public static final BitSet FOLLOW_StringLiteral_in_expr10 = new BitSet(new long[]{0x0000000000000010L});
	public static final BitSet FOLLOW_EOF_in_expr13 = new BitSet(new long[]{0x0000000000000002L});
}
