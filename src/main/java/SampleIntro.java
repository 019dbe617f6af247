/*
 * Loads a MySQL JDBC driver by class name, connects to a local database, and prints column p of
 * every row in the keyword table; any exception is caught and printed.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

public class SampleIntro {
	public static void main(String args[]) {
		try {
			Class.forName("com.mysql.jdbc.Driver").newInstance();
			Connection conn = DriverManager.getConnection(
					"jdbc:mysql://localhost:3306/evvera_www", "root",
					"<DB_PASSWORD>");
			Statement stmt = conn.createStatement();
			ResultSet res = stmt.executeQuery("select * from keyword");
			while(res.next()){
				String name = res.getString("p");
				System.out.println(name);
			}
			res.close();			
			stmt.close();
			conn.close();
		} catch (Exception ex) {
			System.out.println("Error : " + ex.toString());
		}
	}
}
