/*
 * Checks the plug-in's life cycle: files made on enable, an edited config kept across restarts, a
 * broken data.yml stopping the plug-in, the help text, the menu items, reload and the update
 * notices. Each test starts a ServerConsole on its own temporary folder. The update notices follow
 * ServerConsole.latest, the version its local update API answers. One test raises it, and the
 * After method puts it back.
 */
package me.zalvetra.Options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Enable, help, menu, reload and update check, with the plug-in loaded by the stand-in server. */
public class PluginTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void latestVersion() {
		// latest is static and shared by all tests in the JVM; leaving 9.9 would make
		// noUpdateMessageAtJoinOnTheLatestVersion fail.
		ServerConsole.latest = ServerConsole.VERSION;
	}

	@Test
	public void enableCreatesFilesAndKeepsAnEditedConfig() throws Exception {
		File config;
		try (ServerConsole server = new ServerConsole(folder.getRoot())) {
			server.expect("Plugin has been activated using FILE storage");
			server.expect("You are using the latest version");
			config = server.file("config.yml");
			assertTrue(server.read("config.yml").contains("INVENTORY:"));
			assertTrue(server.file("data.yml").exists());
		}
		// The first server has stopped before the edit. The second start must show the edited
		// prefix in its startup line, which proves an existing config.yml is not overwritten.
		Files.write(config.toPath(), new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8)
				.replace("&bEpicOptions", "Edited").getBytes(StandardCharsets.UTF_8));
		try (ServerConsole server = new ServerConsole(folder.getRoot())) {
			assertTrue(server.expect("FILE storage").contains("Edited"));
		}
	}

	@Test
	public void aDataFileThatFailsToLoadStopsThePluginAndIsKept() throws Exception {
		// The tab before SPEED makes the YAML fail to parse. After a click that would otherwise
		// store fly, no activation line may appear and the file must keep exactly these bytes.
		String data = "Alex:\n  FLY: 'true'\n\tSPEED: 'true'\n";
		Files.write(folder.newFolder("plugins", "EpicOptions").toPath().resolve("data.yml"), data.getBytes(StandardCharsets.UTF_8));
		try (ServerConsole server = new ServerConsole(folder.getRoot())) {
			server.send("join Steve", "op Steve", "Steve /epicoptions gui", "click Steve 11");
			server.show("Steve");
			assertFalse(server.before.contains("Plugin has been activated"));
			assertEquals(data, server.read("data.yml"));
		}
	}

	@Test
	public void helpShowsTheVersionInTheTitleHover() throws Exception {
		try (ServerConsole server = new ServerConsole(folder.getRoot())) {
			server.send("join Steve", "Steve /epicoptions");
			// The hover must carry v.1.0. The alias /epico with an unknown argument then brings
			// back the same help.
			assertTrue(server.expect("EPIC OPTIONS (hover:").contains("v.1.0"));
			server.expect("/epicoptions gui");
			server.send("Steve /epico anything");
			server.expect("EPIC OPTIONS (hover:");
			server.expect("/epicoptions reload");
		}
	}

	@Test
	public void menuShowsEachOptionWithItsStatus() throws Exception {
		try (ServerConsole server = new ServerConsole(folder.getRoot())) {
			server.send("join Steve", "wait 25", "Steve /epicoptions gui");
			String menu = server.show("Steve");
			// The three options on by default, visibility, chat and montura, are the ones marked
			// glowing.
			assertTrue(menu, menu.contains("menu \"§8Options\" of 27"));
			assertTrue(menu, menu.contains("slot 11: 1x 288:0 \"§bFly\" lore [§7Player: §fSteve, §7Status: §cOFF] |"));
			assertTrue(menu, menu.contains("slot 12: 1x 353:0 \"§bSpeed\" lore [§7Player: §fSteve, §7Status: §cOFF] |"));
			assertTrue(menu, menu.contains("slot 13: 1x 414:0 \"§bJump\" lore [§7Player: §fSteve, §7Status: §cOFF] |"));
			assertTrue(menu, menu.contains("slot 15: 1x 381:0 \"§bPlayer Visibility\" lore [§7Player: §fSteve, §7Status: §aON] glowing"));
			assertTrue(menu, menu.contains("slot 16: 1x 340:0 \"§bReceive Chat\" lore [§7Player: §fSteve, §7Status: §aON] glowing"));
			assertTrue(menu, menu.endsWith("slot 17: 1x 329:0 \"§bMontura\" lore [§7Player: §fSteve, §7Status: §aON] glowing"));

			// A player in blocked_world is refused the menu and has none open.
			server.send("join Alex blocked_world", "Alex /epicoptions gui");
			server.expect("[Alex] §8[§bEpicOptions§8] §cThis plugin is disabled in this world!");
			assertTrue(server.show("Alex").endsWith("menu none"));
		}
	}

	@Test
	public void reloadNeedsItsPermissionAndRereadsTheConfig() throws Exception {
		try (ServerConsole server = new ServerConsole(folder.getRoot())) {
			// The config is edited while reload is still refused. The second reply carries the
			// edited prefix only if reload rereads the file.
			server.send("join Steve", "Steve /epicoptions reload");
			server.expect("[Steve] §8[§bEpicOptions§8] §cYou do not have permission.");
			Files.write(server.file("config.yml").toPath(), server.read("config.yml").replace("&bEpicOptions", "Edited")
					.getBytes(StandardCharsets.UTF_8));
			server.send("perm Steve epicoptions.reload", "Steve /epicoptions reload");
			server.expect("[Steve] §8[Edited§8] §aConfig reloaded.");
		}
	}

	@Test
	public void updateCheckTellsTheConsoleAndJoiningPlayersOfANewerVersion() throws Exception {
		// Raised before the server starts, since the console notice appears during startup with no
		// console line sent.
		ServerConsole.latest = "9.9";
		try (ServerConsole server = new ServerConsole(folder.getRoot())) {
			server.expect("New update found");
			server.send("join Steve");
			server.expect("[Steve] §8[§bEpicOptions§8]§e§lNew Update Found");
		}
	}

	@Test
	public void noUpdateMessageAtJoinOnTheLatestVersion() throws Exception {
		try (ServerConsole server = new ServerConsole(folder.getRoot())) {
			// before spans everything from the latest-version line up to Steve's show line, so it
			// holds all output of the join.
			server.expect("You are using the latest version");
			server.send("join Steve");
			server.show("Steve");
			assertFalse(server.before, server.before.contains("New Update Found"));
		}
	}
}
