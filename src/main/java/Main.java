/*
 * Feeds a fixed sample string through EvveraParserLexer into a token stream, runs the expr rule of
 * EvveraParserParser on it, and prints any RecognitionException to standard error.
 */
import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.RecognitionException;

public class Main {
    
    public static void main(String[] args) throws Exception {
        ANTLRStringStream in = new ANTLRStringStream("'as' aa");
        EvveraParserLexer lexer = new EvveraParserLexer(in);
        CommonTokenStream tokens = new CommonTokenStream(lexer);
        EvveraParserParser parser = new EvveraParserParser(tokens);
        try {
           parser.expr();
           
        } catch (RecognitionException e)  {
           System.err.println(e);
        }     
    }
}
