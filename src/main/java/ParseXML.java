/*
 * Keeps a Properties field that getProps returns, alongside a parse method taking a file name.
 */
import java.util.Properties;

public class ParseXML {

	private Properties props;

	//Getter
	public Properties getProps() {
		return props;
	}
	//Parse
	public void parse(String filename) throws Exception {
		throw new Error("Unresolved compilation problem: \n\tBeansConstants cannot be resolved to a type\n");
	}
	
}
