/*
 * Keeps a Properties field that getProps returns, filled by parse from an XML file in the
 * java.util.Properties format.
 */
import java.io.FileInputStream;
import java.util.Properties;

public class ParseXML {

	private Properties props;

	//Getter
	public Properties getProps() {
		return props;
	}
	//Parse
	public void parse(String filename) throws Exception {
		props = new Properties();
		try (FileInputStream in = new FileInputStream(filename)) {
			props.loadFromXML(in);
		}
	}
	
}
