/*
 * Fetches a remote web page with HTML Parser, decoding it as GBK, and prints the title reported by
 * an HtmlPage visitor.
 */
import org.htmlparser.Parser;
import org.htmlparser.util.ParserException;
import org.htmlparser.visitors.HtmlPage;

public class HtmlParserTest {

	public static void main(String[] args) throws ParserException {

		Parser parser = new Parser("http://www.baidu.com/");
		parser.setEncoding("GBK");
		HtmlPage visitor = new HtmlPage(parser);
		parser.visitAllNodesWith(visitor);

		System.out.print(visitor.getTitle());

	}

}
