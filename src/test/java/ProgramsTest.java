/*
 * Runs the programs' main methods and checks what they print or return. stdout swaps System.out
 * for a UTF-8 buffer around a Runnable and restores it in finally, so a program's output can be
 * compared as text. The SampleIntro test first writes a keyword row straight through JDBC, so
 * there is a stored query to print.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Properties;

import org.junit.Test;

public class ProgramsTest {

	static String stdout(Runnable program) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured, true, "UTF-8"));
		try {
			program.run();
		} finally {
			System.setOut(out);
		}
		return captured.toString("UTF-8");
	}

	@Test
	public void htmlParserTestPrintsTheTitleOfTheFetchedPage() throws Exception {
		// assertEquals compares the whole output, so the program must print the title with no
		// trailing newline; checked exceptions are wrapped because Runnable.run cannot throw them.
		assertEquals("www.baidu.com 搜索", stdout(() -> {
			try {
				HtmlParserTest.main(new String[0]);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}));
	}

	@Test
	public void sampleIntroPrintsEveryStoredQuery() throws Exception {
		try (Connection conn = DriverManager.getConnection("jdbc:mysql://localhost:3306/evvera_www", "root", "<DB_PASSWORD>")) {
			// REPLACE lets a rerun overwrite the earlier row when key is a unique column, instead
			// of failing on a duplicate.
			PreparedStatement ptmt = conn.prepareStatement("REPLACE INTO `keyword` (`key`,`p`,`complete`) VALUES (?,?,1)");
			ptmt.setString(1, "sampleintro-test");
			ptmt.setString(2, "示例 sample query");
			ptmt.executeUpdate();
		}
		// The trailing newline checks that the query is printed as a whole line, and the mixed
		// Chinese and ASCII text checks the UTF-8 round trip through the database and the print.
		assertTrue(stdout(() -> SampleIntro.main(new String[0])).contains("示例 sample query\n"));
	}

	@Test
	public void parseXmlReadsPropertiesAndThrowsOnAMissingFile() throws Exception {
		File file = File.createTempFile("parsexml", ".xml");
		file.deleteOnExit();
		Properties written = new Properties();
		written.put("driver", "com.mysql.jdbc.Driver");
		written.put("名字", "值");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// storeToXML writes the standard properties XML, including a non-ASCII key, so parse
			// is checked against the very Properties object that produced the file.
			written.storeToXML(out, null);
		}
		ParseXML parser = new ParseXML();
		parser.parse(file.getPath());
		assertEquals(written, parser.getProps());
		try {
			// A file that does not exist must surface from parse as FileNotFoundException, not be
			// swallowed.
			parser.parse(file.getPath() + ".missing");
			throw new AssertionError("no exception");
		} catch (FileNotFoundException expected) {
		}
	}
}
