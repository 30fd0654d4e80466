/*
 * Runs the plug-in against a live MySQL database and checks the results in the database and in the
 * test server's show lines. It covers table creation, a refused password, closed lookup
 * statements, defaults stored once per player, each toggle written to its own column and stored
 * rows reapplied on rejoin. The table is dropped before every test, so each test starts with no
 * rows. start rewrites the built config.yml into a fresh temporary plugins folder before the
 * server boots, and rows reads the stored values back in a fixed column order for string
 * comparison.
 */
package me.zalvetra.Options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** MySQL storage against the MariaDB server that .ci/run starts (database, user and password epicoptions). */
public class MysqlTest {
	/**
	 * The database name at the end of this URL must match the catalog passed to getColumns in
	 * enableConnectsAndCreatesTheTable.
	 */
	private static final String URL = "jdbc:mysql://127.0.0.1:3306/epicoptions";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static Connection connect() throws SQLException {
		return DriverManager.getConnection(URL, "epicoptions", "epicoptions");
	}

	/**
	 * Runs before every test, so rows left by an earlier test, or a table with other columns,
	 * cannot make the first-login or column checks pass or fail by accident.
	 */
	@Before
	public void dropTable() throws SQLException {
		try (Connection connection = connect()) {
			connection.createStatement().executeUpdate("DROP TABLE IF EXISTS `EpicOptions`");
		}
	}

	private ServerConsole start(String password) throws Exception {
		// MySQL storage is switched on by plain text replacement in the config.yml that the build
		// placed in target/classes. Each replace must match an exact default line; one that
		// matches nothing leaves the text unchanged, and the plug-in then starts with that default
		// value.
		String config = new String(Files.readAllBytes(Paths.get("target/classes/config.yml")), StandardCharsets.UTF_8)
				.replace("ENABLED: false", "ENABLED: true").replace("HOST: localhost", "HOST: 127.0.0.1")
				.replace("USERNAME: root", "USERNAME: epicoptions").replace("PASSWORD: ''", "PASSWORD: " + password);
		// The config must be in place before ServerConsole is built, because its thread loads and
		// enables the plug-in at once.
		Files.write(folder.newFolder("plugins", "EpicOptions").toPath().resolve("config.yml"), config.getBytes(StandardCharsets.UTF_8));
		return new ServerConsole(folder.getRoot());
	}

	/** Each stored row of the player: Fly, Visibility, Speed, Jump, ReceiveChat, Montura. */
	private static List<String> rows(String player) throws SQLException {
		List<String> rows = new ArrayList<>();
		try (Connection connection = connect()) {
			// Values are joined with single spaces in the Javadoc's column order, so 'false true
			// false false true true' reads Fly=false, Visibility=true, Speed=false, Jump=false,
			// ReceiveChat=true, Montura=true.
			PreparedStatement select = connection.prepareStatement("SELECT * FROM `EpicOptions` WHERE Player=?");
			select.setString(1, player);
			ResultSet result = select.executeQuery();
			// Every matching row is kept, so a duplicate insert for one player shows up as a
			// second list entry.
			while (result.next()) {
				rows.add(String.join(" ", result.getString("Fly"), result.getString("Visibility"), result.getString("Speed"),
						result.getString("Jump"), result.getString("ReceiveChat"), result.getString("Montura")));
			}
		}
		return rows;
	}

	@Test
	public void enableConnectsAndCreatesTheTable() throws Exception {
		try (ServerConsole server = start("epicoptions")) {
			// The connect line must appear before anyone joins. The show afterwards returns only
			// once every line sent before it has been handled, so Steve's join is done before the
			// metadata is read.
			server.expect("§aConnected with MYSQL Database");
			server.send("wait 5", "join Steve");
			server.show("Steve");
			List<String> columns = new ArrayList<>();
			try (Connection connection = connect()) {
				// Columns come from JDBC metadata for the epicoptions catalog in table order, so
				// the assertion also fixes the order in which the plug-in creates them.
				ResultSet result = connection.getMetaData().getColumns("epicoptions", null, "EpicOptions", null);
				while (result.next()) {
					columns.add(result.getString("COLUMN_NAME"));
				}
			}
			assertEquals("[Player, Fly, Visibility, Speed, Jump, ReceiveChat, Montura]", columns.toString());
		}
	}

	@Test
	public void aWrongPasswordIsReportedAndTheServerRuns() throws Exception {
		// A wrong password must produce only this error line; the join and show that follow prove
		// the server keeps handling console lines and a player can still join.
		try (ServerConsole server = start("wrong")) {
			server.expect("§cError to connect with MYSQL Database. Please read the log.");
			server.send("join Steve");
			server.show("Steve");
		}
	}

	@Test
	public void playerLookupsCloseTheirStatements() throws Exception {
		try (ServerConsole server = start("epicoptions")) {
			server.expect("Connected with MYSQL Database");
			// The plug-in's static connection is swapped for a proxy after the connect line, once
			// the real connection exists. The proxy forwards every call to that connection and
			// records each statement prepared for a SELECT * FROM query.
			Connection connection = Main.connection;
			// Synchronized so the list stays consistent if statements are prepared on a thread
			// other than the test's.
			List<Statement> lookups = Collections.synchronizedList(new ArrayList<Statement>());
			Main.connection = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Connection.class },
					(proxy, method, args) -> {
						Object result = method.invoke(connection, args);
						// Every prepareStatement overload takes the SQL text first, so this prefix
						// test records lookups and leaves inserts and updates out.
						if (method.getName().equals("prepareStatement") && args[0].toString().startsWith("SELECT * FROM")) {
							lookups.add((Statement) result);
						}
						return result;
					});
			// 25 ticks let the lookups that follow the join run before their statements are
			// checked.
			server.send("join Steve", "wait 25");
			server.show("Steve");
			// An empty list fails the test, so it cannot pass by recording no lookup at all.
			assertFalse(lookups.isEmpty());
			for (Statement lookup : lookups) {
				assertTrue(lookup.isClosed());
			}
		}
	}

	@Test
	public void firstLoginStoresTheDefaultsOnce() throws Exception {
		try (ServerConsole server = start("epicoptions")) {
			server.expect("Connected with MYSQL Database");
			// Alex joins before Steve, so the chat line delivered to Steve proves that ReceiveChat
			// defaults to on. The wait of 25 ticks lets first-login handling finish before Alex
			// speaks.
			server.send("wait 5", "join Alex", "join Steve", "wait 25", "chat Alex hello");
			server.expect("[Steve] <Alex> hello");
			assertTrue(server.show("Steve").contains("may fly false | effects [] | cannot see []"));
			// A second insert on rejoin would make rows return two entries, and the one-element
			// comparison below would fail.
			server.send("quit Steve", "join Steve");
			server.show("Steve");
			assertEquals("[false true false false true true]", rows("Steve").toString());
		}
	}

	@Test
	public void eachToggleUpdatesItsColumn() throws Exception {
		try (ServerConsole server = start("epicoptions")) {
			server.expect("Connected with MYSQL Database");
			server.send("wait 5", "join Alex", "join Steve", "op Steve", "wait 25");
			// Slots 11, 12, 13, 15, 16 and 17 toggle fly, speed, jump, visibility, chat and
			// montura. The menu is reopened before each click because a toggle leaves it closed.
			for (int slot : new int[] { 11, 12, 13, 15, 16, 17 }) {
				server.send("Steve /epicoptions gui", "click Steve " + slot, "wait 5");
			}
			// The montura reply comes from the last click, and lines are handled in order, so all
			// six toggles are done before Alex chats.
			server.expect("Other players can no longer ride you.");
			server.send("chat Alex hello", "wait 5");
			assertTrue(server.show("Steve").contains("may fly true | effects [SPEED 2 for 1000000 ticks, JUMP 2 for 1000000 ticks] | cannot see [Alex]"));
			// before holds the output up to Steve's show line, so it would include any delivery of
			// Alex's chat to Steve.
			assertFalse(server.before.contains("[Steve] <Alex> hello"));
			// All six columns are flipped from the defaults checked in
			// firstLoginStoresTheDefaultsOnce. The empty data.yml shows that MySQL storage writes
			// nothing to the file store.
			assertEquals("[true false true true false false]", rows("Steve").toString());
			assertEquals("", server.read("data.yml"));
		}
	}

	@Test
	public void rejoinAppliesTheStoredOptions() throws Exception {
		try (ServerConsole server = start("epicoptions")) {
			server.expect("Connected with MYSQL Database");
			server.send("wait 5", "join Alex", "join Steve", "op Steve", "wait 25");
			// Only fly, speed and chat are toggled. After the rejoin, fly and speed must come back
			// and chat must stay off, while visibility keeps its default, so cannot see stays
			// empty.
			for (int slot : new int[] { 11, 12, 16 }) {
				server.send("Steve /epicoptions gui", "click Steve " + slot, "wait 5");
			}
			server.send("quit Steve", "join Steve", "wait 25", "chat Alex hello");
			assertTrue(server.show("Steve").contains("may fly true | effects [SPEED 2 for 1000000 ticks] | cannot see []"));
			assertFalse(server.before.contains("[Steve] <Alex> hello"));
		}
	}

	@Test
	public void theApiReadsTheTable() throws Exception {
		try (ServerConsole server = start("epicoptions")) {
			server.expect("Connected with MYSQL Database");
			server.send("wait 5", "join Steve", "wait 25");
			server.show("Steve");
			// Steve is the only player online, so the iterator's first element is him.
			Player steve = Bukkit.getOnlinePlayers().iterator().next();
			assertEquals("false true", EPICOptionsAPI.getFly(steve) + " " + EPICOptionsAPI.getMontura(steve));
			try (Connection connection = connect()) {
				// Fly is changed directly in the table, so getFly can only report true if checkFly
				// reloads the value from the database rather than keeping the false read at join.
				PreparedStatement update = connection.prepareStatement("UPDATE `EpicOptions` SET Fly=? WHERE Player=?");
				update.setString(1, "true");
				update.setString(2, "Steve");
				update.executeUpdate();
			}
			// The wait and show give any work that checkFly schedules time to finish before getFly
			// is read.
			EPICOptionsAPI.checkFly(steve);
			server.send("wait 10");
			server.show("Steve");
			assertEquals("true", EPICOptionsAPI.getFly(steve));
		}
	}
}
