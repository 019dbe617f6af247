import org.antlr.runtime.CharStream;
import org.antlr.runtime.EarlyExitException;
import org.antlr.runtime.Lexer;
import org.antlr.runtime.MismatchedSetException;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;

public class EvveraParserLexer extends Lexer {

	public static final int EOF = -1;
	public static final int StringLiteral = 4;
	public static final int WS = 5;

	public String getGrammarFileName(){return "E:\\workspace\\Evvera\\EvveraParser.g";}

	public EvveraParserLexer() {};
	public EvveraParserLexer(CharStream input) {
		this(input, new RecognizerSharedState());
	}
	public EvveraParserLexer(CharStream input, RecognizerSharedState state) {
		super(input,state);

	}


	// $ANTLR start "StringLiteral"
	public final void mStringLiteral() throws RecognitionException {
		int _type = StringLiteral;
		int _channel = DEFAULT_TOKEN_CHANNEL;
		// ( '\"' (~ ( '\"' ) )* '\"' | '\\\'' (~ ( '\\\'' ) )* '\\\'' )
		int alt3=2;
		int LA3_0 = input.LA(1);
		if ( (LA3_0=='\"') ) {
			alt3=1;
		}
		else if ( (LA3_0=='\'') ) {
			alt3=2;
		}

		else {
			NoViableAltException nvae =
				new NoViableAltException("", 3, 0, input);
			throw nvae;
		}

		switch (alt3) {
			case 1 :
				// '\"' (~ ( '\"' ) )* '\"'
				{
				match('\"'); 
				// (~ ( '\"' ) )*
				loop1:
				while (true) {
					int alt1=2;
					int LA1_0 = input.LA(1);
					if ( ((LA1_0 >= '\u0000' && LA1_0 <= '!')||(LA1_0 >= '#' && LA1_0 <= '\uFFFE')) ) {
						alt1=1;
					}

					switch (alt1) {
					case 1 :
						// ~ ( '\"' )
						{
						if ( (input.LA(1) >= '\u0000' && input.LA(1) <= '!')||(input.LA(1) >= '#' && input.LA(1) <= '\uFFFE') ) {
							input.consume();
						}

						else {
							MismatchedSetException mse = new MismatchedSetException(null,input);
							recover(mse);
							throw mse;
						}
						}
						break;

					default :
						break loop1;
					}
				}

				match('\"'); 
				}
				break;
			case 2 :
				// '\\\'' (~ ( '\\\'' ) )* '\\\''
				{
				match('\''); 
				// (~ ( '\\\'' ) )*
				loop2:
				while (true) {
					int alt2=2;
					int LA2_0 = input.LA(1);
					if ( ((LA2_0 >= '\u0000' && LA2_0 <= '&')||(LA2_0 >= '(' && LA2_0 <= '\uFFFE')) ) {
						alt2=1;
					}

					switch (alt2) {
					case 1 :
						// ~ ( '\\\'' )
						{
						if ( (input.LA(1) >= '\u0000' && input.LA(1) <= '&')||(input.LA(1) >= '(' && input.LA(1) <= '\uFFFE') ) {
							input.consume();
						}

						else {
							MismatchedSetException mse = new MismatchedSetException(null,input);
							recover(mse);
							throw mse;
						}
						}
						break;

					default :
						break loop2;
					}
				}

				match('\''); 
				}
				break;

		}
		state.type = _type;
		state.channel = _channel;
	}
	// $ANTLR end "StringLiteral"



	// $ANTLR start "WS"
	public final void mWS() throws RecognitionException {
		int _type = WS;
		int _channel = DEFAULT_TOKEN_CHANNEL;
		// ( ' ' | '\\r' | '\\t' | '\\u000C' | '\\n' )+
		{
		int cnt4=0;
		loop4:
		while (true) {
			int alt4=2;
			int LA4_0 = input.LA(1);
			if ( ((LA4_0 >= '\t' && LA4_0 <= '\n')||(LA4_0 >= '\f' && LA4_0 <= '\r')||LA4_0==' ') ) {
				alt4=1;
			}

			switch (alt4) {
			case 1 :
				{
				if ( (input.LA(1) >= '\t' && input.LA(1) <= '\n')||(input.LA(1) >= '\f' && input.LA(1) <= '\r')||input.LA(1)==' ' ) {
					input.consume();
				}

				else {
					MismatchedSetException mse = new MismatchedSetException(null,input);
					recover(mse);
					throw mse;
				}
				}
				break;

			default :
				if ( cnt4 >= 1 ) break loop4;
				EarlyExitException eee = new EarlyExitException(4, input);
				throw eee;
			}
			cnt4++;
		}

		 skip();
		}

		state.type = _type;
		state.channel = _channel;
	}
	// $ANTLR end "WS"


	public void mTokens() throws RecognitionException {
		// ( StringLiteral | WS )
		int alt5=2;
		int LA5_0 = input.LA(1);
		if ( (LA5_0=='\"'||LA5_0=='\'') ) {
			alt5=1;
		}
		else if ( ((LA5_0 >= '\t' && LA5_0 <= '\n')||(LA5_0 >= '\f' && LA5_0 <= '\r')||LA5_0==' ') ) {
			alt5=2;
		}

		else {
			NoViableAltException nvae =
				new NoViableAltException("", 5, 0, input);
			throw nvae;
		}

		switch (alt5) {
			case 1 :
				// StringLiteral
				{
				mStringLiteral(); 

				}
				break;
			case 2 :
				// WS
				{
				mWS(); 

				}
				break;

		}
	}



}
