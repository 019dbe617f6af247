import org.antlr.runtime.CharStream;
import org.antlr.runtime.EarlyExitException;
import org.antlr.runtime.Lexer;
import org.antlr.runtime.MismatchedSetException;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;

public class CalculatorLexer extends Lexer {
	public static final int EOF = -1;
	public static final int INT = 4;
	public static final int PLUS = 5;
	public static final int WS = 6;
	public String getGrammarFileName(){return "E:\\workspace\\Evvera\\Calculator.g";}

	public CalculatorLexer() {};
	public CalculatorLexer(CharStream input) {
		this(input, new RecognizerSharedState());
	}
	public CalculatorLexer(CharStream input, RecognizerSharedState state) {
		super(input,state);

	}


	// $ANTLR start "WS"
	public final void mWS() throws RecognitionException {
		int _type = WS;
		int _channel = DEFAULT_TOKEN_CHANNEL;
		// ( ' ' | '\\r' | '\\t' | '\\u000C' | '\\n' )+
		{
		int cnt1=0;
		loop1:
		while (true) {
			int alt1=2;
			int LA1_0 = input.LA(1);
			if ( ((LA1_0 >= '\t' && LA1_0 <= '\n')||(LA1_0 >= '\f' && LA1_0 <= '\r')||LA1_0==' ') ) {
				alt1=1;
			}

			switch (alt1) {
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
				if ( cnt1 >= 1 ) break loop1;
				EarlyExitException eee = new EarlyExitException(1, input);
				throw eee;
			}
			cnt1++;
		}

		_channel =99; System.out.println(99);
		}

		state.type = _type;
		state.channel = _channel;
	}
	// $ANTLR end "WS"



	// $ANTLR start "PLUS"
	public final void mPLUS() throws RecognitionException {
		int _type = PLUS;
		int _channel = DEFAULT_TOKEN_CHANNEL;
		// '+'
		{
		match('+'); 
		}

		state.type = _type;
		state.channel = _channel;
	}
	// $ANTLR end "PLUS"



	// $ANTLR start "INT"
	public final void mINT() throws RecognitionException {
		int _type = INT;
		int _channel = DEFAULT_TOKEN_CHANNEL;
		// ( '0' .. '9' )+
		{
		int cnt2=0;
		loop2:
		while (true) {
			int alt2=2;
			int LA2_0 = input.LA(1);
			if ( ((LA2_0 >= '0' && LA2_0 <= '9')) ) {
				alt2=1;
			}

			switch (alt2) {
			case 1 :
				// '0' .. '9'
				{
				matchRange('0','9'); 
				}
				break;

			default :
				if ( cnt2 >= 1 ) break loop2;
				EarlyExitException eee = new EarlyExitException(2, input);
				throw eee;
			}
			cnt2++;
		}

		}

		state.type = _type;
		state.channel = _channel;
	}
	// $ANTLR end "INT"


	public void mTokens() throws RecognitionException {
		// ( WS | PLUS | INT )
		int alt3=3;
		switch ( input.LA(1) ) {
		case '\t':
		case '\n':
		case '\f':
		case '\r':
		case ' ':
			{
			alt3=1;
			}
			break;
		case '+':
			{
			alt3=2;
			}
			break;
		case '0':
		case '1':
		case '2':
		case '3':
		case '4':
		case '5':
		case '6':
		case '7':
		case '8':
		case '9':
			{
			alt3=3;
			}
			break;
		default:
			NoViableAltException nvae =
				new NoViableAltException("", 3, 0, input);
			throw nvae;
		}
		switch (alt3) {
			case 1 :
				// WS
				{
				mWS(); 

				}
				break;
			case 2 :
				// PLUS
				{
				mPLUS(); 

				}
				break;
			case 3 :
				// INT
				{
				mINT(); 

				}
				break;

		}
	}



}
